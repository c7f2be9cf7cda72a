/*
 * A role that accepts a RoleVisitor, so callers can branch on the concrete static role without
 * instanceof checks.
 */
package de.braretix.onx.authorization.business;

import de.braretix.onx.common.shared.model.Role;

import javax.annotation.Nonnull;

public interface StaticRole extends Role {
  @Nonnull
  <T> T accept(final @Nonnull RoleVisitor<T> visitor);
}
