package de.braretix.onx.authorization.business;

public interface JustPermissionPublisher {

  /**
   * Publishes everything the permission service needs anew.
   */
  void publishAllPermissions();
}
