package de.braretix.onx.authorization.business;

import de.braretix.permission.client.model.Role;

import javax.annotation.Nonnull;

/**
 * A role that the permission service decides.
 */
public interface PermissionRole {

  @Nonnull
  Role asPermissionRole();
}
