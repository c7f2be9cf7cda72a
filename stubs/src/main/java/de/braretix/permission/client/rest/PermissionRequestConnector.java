// Stand-in for the permission service client library: asks the permission service which roles a user holds.
package de.braretix.permission.client.rest;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.SetMultimap;

import de.braretix.permission.client.model.AuthorizationResult;
import de.braretix.permission.client.model.Role;

import java.util.Set;

import javax.annotation.Nonnull;

public interface PermissionRequestConnector {

  /** For every role to check: OK if one of the user's roles grants it, NOT_FOUND for an unknown item. */
  @Nonnull
  ImmutableMap<Role, AuthorizationResult> hasRoles(@Nonnull Set<Role> toCheck, @Nonnull Set<Role> userRoles);

  /** The roles to check that one of the user's roles grants. */
  @Nonnull
  ImmutableSet<Role> filterRoles(@Nonnull Set<Role> toCheck, @Nonnull Set<Role> userRoles);

  /** Keys are user roles, values the roles to check for them; returns the granted pairs. */
  @Nonnull
  ImmutableSetMultimap<Role, Role> filterRoles(@Nonnull SetMultimap<Role, Role> toCheckPerUserRole);
}
