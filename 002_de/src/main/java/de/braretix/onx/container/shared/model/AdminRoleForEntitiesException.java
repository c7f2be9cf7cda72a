package de.braretix.onx.container.shared.model;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;

/**
 * Will be thrown if an operation forces that the user needs the admin role for a specific set of entities.
 */
public class AdminRoleForEntitiesException extends ServiceException {

  private static final long serialVersionUID = 1L;

  private ImmutableSet<EntityId> _entities;

  /**
   * RPC usage.
   */
  @Deprecated
  public AdminRoleForEntitiesException() {
    // nothing to do
  }

  /**
   * @param entites The entities for which the user needs the admin role
   */
  public AdminRoleForEntitiesException(@Nonnull final ImmutableSet<EntityId> entites) {
    _entities = entites;
  }

  /**
   * @return The entities for which the user needs the admin role
   */
  @Nonnull
  public ImmutableSet<EntityId> getEntityIds() {
    // The RPC constructor leaves _entities null. Callers then get an empty set, never null.
    return _entities != null ? _entities : ImmutableSet.<EntityId> of();
  }

}
