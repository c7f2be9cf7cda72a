/*
 * A tab that lists child entities of one entity type; its identity, name and visitor dispatch all
 * derive from that single type.
 */
package de.braretix.onx.container.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import javax.annotation.Nonnull;

public class ChildEntityTab implements EntityTab {

  /** name prefix. */
  public static final String NAME_PREFIX = "CHILD";

  private static final long serialVersionUID = 1L;

  private EntityType _entityType;

  /**
   * RPC.
   *
   * @deprecated for rpc
   */
  @Deprecated
  public ChildEntityTab() {
    // nothing to do
  }

  public ChildEntityTab(@Nonnull final EntityType type) {
    _entityType = type;
  }

  @Override
  public String getName() {
    // For a type constant named X the name is "CHILD_X"; the underscore is added here and is not
    // part of NAME_PREFIX.
    return "CHILD_" + _entityType.name();
  }

  @Override
  public boolean equals(final Object obj) {
    // Two tabs are equal exactly when they hold the same entity type, which keeps equals
    // consistent with hashCode below.
    return this == obj
        || obj instanceof ChildEntityTab
        && Objects.equal(((ChildEntityTab)obj)._entityType, _entityType);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(_entityType);
  }

  @Override
  public <T> T accept(final EntityTabVisitor<T> visitor) {
    return visitor.visitChildEntities(_entityType);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("_entityType", _entityType).toString();
  }

}
