/*
 * Fixed read, write and manage roles. Each one's name is its enum constant name, and none takes a
 * parameter.
 */
package de.braretix.onx.authorization.business;

import de.braretix.onx.common.shared.model.NameAndParam;
import de.braretix.onx.common.shared.model.Role;

import javax.annotation.Nonnull;

public enum StaticPermissionRole implements StaticRole {
  READ, WRITE, MANAGE;

  @Nonnull
  @Override
  public <T> T accept(final @Nonnull Role.RoleVisitor<T> visitor) {
    // Every constant dispatches to the same visitor method, unlike StaticPredefinedRole, where
    // each constant picks its own.
    return visitor.visitPermissionRole(this);
  }

  @Override
  public NameAndParam getNameAndParam() {
    return new NameAndParam(this, null);
  }

  @Override
  public String getName() {
    return name();
  }

  @Override
  public StaticPermissionRole create(final String param) {
    return this;
  }

}
