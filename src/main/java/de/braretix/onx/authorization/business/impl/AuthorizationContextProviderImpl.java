/*
 * Spring service that builds authorization contexts. A context for a known user is a
 * DefaultAuthorizationContext; a context for given roles, or for a user who is not logged in, is
 * an AuthorizationCheckContextWithRole. Each call of getPersonIndependentAuthorizationContext
 * creates a new PersonIndependentAuthorizationContextImpl from the injected services, so contexts
 * built by separate calls do not share it. When no tenant is given, the user must first pass the
 * tenant management check before a default tenant is chosen.
 */
package de.braretix.onx.authorization.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.authorization.business.BasePersonIndependentAuthorizationContext;
import de.braretix.onx.authorization.business.PersonIndependentAuthorizationContext;
import de.braretix.onx.common.business.configfile.ConfigFileService;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.container.business.ItemService;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.business.PersonRoleService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.tenant.business.TenantService;
import de.braretix.permission.client.rest.PermissionRequestConnector;

import java.util.Optional;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@ParametersAreNonnullByDefault
@Service("authorizationContextProvider")
public class AuthorizationContextProviderImpl implements AuthorizationContextProvider {
  @Autowired
  private PersonService _personService;
  @Autowired
  private PersonRoleService _personRoleService;
  @Autowired
  private ItemService _itemService;
  @Autowired
  private RolesService _rolesService;
  @Autowired
  private ConfigFileService _configFileService;
  @Autowired
  private Settings _settings;
  @Autowired
  private PermissionRequestConnector _permissionRequestConnector;
  @Autowired
  private TenantService _tenantService;

  @Override
  public AuthorizationContext getAuthorizationContextForUser(final PersonId personId) {
    // The tenant is taken from the person record, so this path never reaches the tenant-less
    // branch below, assuming the stored person has a tenant.
    final TenantId tenant = this._personService.getPersonByIdNotNull(personId).getTenantId();
    return getAuthorizationContext(personId, tenant, null);
  }

  @Override
  public AuthorizationContext getAuthorizationContext(final PersonId userId, final @Nullable TenantId tenantId,
      final @Nullable String locale) {
    // The context is first built without a tenant so that the tenant management check below can
    // run for this user.
    AuthorizationContext authorizationContext = getAuthorizationContext(userId, tenantId, locale,
        getPersonIndependentAuthorizationContext());
    // without a tenant the user must be allowed to manage tenants; a single tenant is then used as default
    if (tenantId == null) {
      // Must pass before any default tenant is looked up.
      authorizationContext.check(StaticAction.ADMIN_MANAGE_TENANTS);
      final Optional<TenantId> defaultTenant = this._tenantService.getOnlyTenant();
      if (defaultTenant.isPresent()) {
        // Rebuilding with a non-null tenant skips this branch, so the recursion goes only one
        // level deep; if getOnlyTenant is empty, the tenant-less context is returned instead.
        return getAuthorizationContext(userId, defaultTenant.get(), locale);
      }
    }
    return authorizationContext;
  }

  private AuthorizationContext getAuthorizationContext(final PersonId userId, final @Nullable TenantId tenantId,
      final @Nullable String locale, final BasePersonIndependentAuthorizationContext personIndependentAuthorizationContext) {
    // The locale may be null; the configured default language is passed alongside it.
    return new DefaultAuthorizationContext(userId, tenantId, locale,
        this._settings.defaultLanguage(), this._personService, personIndependentAuthorizationContext,
        this._permissionRequestConnector);
  }

  @Override
  public PersonIndependentAuthorizationContext getPersonIndependentAuthorizationContext() {
    // A new instance is built on each call from the injected item, role, config file and person
    // role services.
    return new PersonIndependentAuthorizationContextImpl(this._itemService, this._rolesService, this._configFileService,
        this._personRoleService);
  }

  @Override
  public AuthorizationCheckContextWithRole getAuthorizationContextForNotLoggedInUser() {
    // No tenant and no roles; calling getTenantId on the resulting context throws
    // NotLoggedInException.
    return getAuthorizationCheckContextForRoles(null, ImmutableSet.of());
  }

  @Override
  public AuthorizationCheckContextWithRole getAuthorizationCheckContextForRoles(
      @Nullable TenantId tenantId, ImmutableSet<? extends Role> roles) {
    return new AuthorizationCheckContextWithRole(
        tenantId, roles, getPersonIndependentAuthorizationContext(),
        this._permissionRequestConnector);
  }
}
