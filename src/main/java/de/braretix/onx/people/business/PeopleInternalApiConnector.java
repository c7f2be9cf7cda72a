package de.braretix.onx.people.business;

import javax.annotation.Nonnull;

/**
 * Calls the internal REST API of the people service.
 */
public interface PeopleInternalApiConnector {

  void publishAllUserGroups();

  void reindexAllUserGroups();

  boolean available();

  @Nonnull
  String getPeopleVersion();

  /**
   * Whether the people service runs the same version as this server (build numbers aside).
   */
  boolean hasSameJucoVersion();
}
