/*
 * Authorization context with no person, in which a fixed set of roles stands in as the identity.
 * The roles go to the base class as roles for null users, getCurrentPerson returns null, and
 * getUserRoles converts the same roles by name into permission client roles. Item checks and role
 * checks therefore both rest only on these roles. The tenant is optional, and reading it when it
 * is unset raises NotLoggedInException.
 */
package de.braretix.onx.authorization.business.impl;

import com.ellebex.toro.common.shared.model.NotLoggedInException;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Sets;

import de.braretix.onx.authorization.business.BasePersonIndependentAuthorizationContext;
import de.braretix.onx.common.shared.model.Creator;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.Identifiables;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.permission.client.rest.PermissionRequestConnector;

import java.util.Set;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class AuthorizationCheckContextWithRole extends AbstractAuthorizationCheckContext {
  /**
   * Returned as is by getPersonIndependentAuthorizationContext, so every item lookup and check in
   * the base class uses it.
   */
  private final BasePersonIndependentAuthorizationContext _basePersonIndependentAuthorizationContext;
  /**
   * Null for contexts created without a tenant, such as the one for users who are not logged in.
   */
  private final TenantId _tenantId;

  public AuthorizationCheckContextWithRole(
      @Nullable TenantId tenantId, ImmutableSet<? extends Role> roles,
      BasePersonIndependentAuthorizationContext personIndependentAuthorizationContext,
      PermissionRequestConnector permissionRequestConnector) {
    super(permissionRequestConnector, roles);
    this._tenantId = tenantId;
    this._basePersonIndependentAuthorizationContext = personIndependentAuthorizationContext;
  }

  @Override
  public void checkItems(final Iterable<? extends Item<?>> items, final Set<? extends Action> actions) {
    final ImmutableSetMultimap<Optional<ItemId>, ? extends Action> allowed = may(items, actions);
    for (Item<?> item : items) {
      // A null item is matched by the absent key, as the bulk check keys it.
      final Optional<ItemId> id = item != null ? Optional.<ItemId> of(item.getId()) : Optional.<ItemId> absent();
      // Actions requested but not granted; the first item with any of them ends the loop with an
      // exception naming the roles.
      final Sets.SetView<? extends Action> forbidden = Sets.difference(actions, allowed.get(id));
      if (!forbidden.isEmpty()) {
        throw new PermissionDeniedException(
            String.format("Roles %s cannot perform actions %s on item %s.", this._rolesForNullUsers, forbidden,
                Identifiables.getIdFromNullable(item)));
      }
    }
  }

  @Override
  public BasePersonIndependentAuthorizationContext getPersonIndependentAuthorizationContext() {
    return this._basePersonIndependentAuthorizationContext;
  }

  @Override
  protected DBPerson getCurrentPerson() {
    // With no person, item checks rely on the roles for null users only.
    return null;
  }

  @Override
  ImmutableSet<de.braretix.permission.client.model.Role> getUserRoles() {
    // Each role is converted by its name, so roles with equal names become one permission role.
    return this._rolesForNullUsers.stream()
        .map(Creator::getName)
        .map(de.braretix.permission.client.model.Role::create)
        .collect(ImmutableSet.toImmutableSet());
  }

  @Override
  public TenantId getTenantId() {
    // Throws instead of returning null, so callers get a tenant or an exception.
    if (this._tenantId == null) {
      throw new NotLoggedInException("tenant_id not set for AuthContextWithRole");
    }
    return this._tenantId;
  }
}
