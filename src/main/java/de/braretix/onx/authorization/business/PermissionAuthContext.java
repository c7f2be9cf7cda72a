package de.braretix.onx.authorization.business;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.permission.client.model.Role;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nonnull;

/**
 * Checks of roles that the permission service decides.
 */
public interface PermissionAuthContext {

  @CheckReturnValue
  boolean may(@Nonnull ProfileReadRole toCheck);

  @CheckReturnValue
  boolean may(@Nonnull Role toCheck);

  /**
   * Returns the profiles of the given roles that may be read.
   */
  @Nonnull
  ImmutableSet<ProfileId> filterRoles(@Nonnull ImmutableCollection<ProfileReadRole> rolesToCheck);

  void check(@Nonnull ProfileReadRole toCheck);

  void check(@Nonnull ImmutableCollection<ProfileReadRole> toCheck);
}
