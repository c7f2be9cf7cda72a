package de.braretix.onx.authorization.business;

public interface JustPermissionPersonRolesPublisher {

  /**
   * Publishes the roles of all persons to the permission service anew.
   */
  void publishAllPersonRoles();
}
