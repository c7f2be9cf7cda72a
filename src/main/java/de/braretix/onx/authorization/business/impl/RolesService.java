/*
 * Decides, as a BoolExpr, whether a person holds a static role, optionally for a specific item.
 * boolExpr settles the "all" role itself and otherwise hands the item to HasRoleVisitor, which
 * picks behaviour by item type (drive document, profile, tenant) and then by role kind through
 * nested role visitors. Permission roles are passed to the CalculationContext together with a
 * lookup function that queries the permission connector, and the answer comes back as a BoolExpr.
 * Deleted or absent persons are treated as not logged in throughout HasRoleVisitor.
 */
package de.braretix.onx.authorization.business.impl;

import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Maps;

import de.braretix.onx.authorization.business.StaticPermissionRole;
import de.braretix.onx.authorization.business.StaticRole;
import de.braretix.onx.common.business.configfile.boolexpr.BoolExpr;
import de.braretix.onx.common.shared.model.Authority;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.container.shared.model.TenantItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.onx.drive.business.model.DriveDocumentItem;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.permission.client.rest.PermissionRequestConnector;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("authorizationRolesService")
public class RolesService {

  @Autowired
  private PermissionRequestConnector _permissionRequestConnector;

  @Autowired
  private PersonService _personService;

  /**
   * Returns a BoolExpr specifying when person has a specific role.
   */
  @Nonnull
  public BoolExpr boolExpr(@Nonnull final CalculationContext context,
      @Nullable final Item<?> item,
      @Nullable final DBPerson person,
      final @Nonnull StaticRole role) {
    return role.accept(new Role.DefaultRoleVisitor<BoolExpr>() {
      @Override
      public BoolExpr visitAll(final StaticRole staticRole) {
        return BoolExpr.TRUE;
      }

      @Override
      public BoolExpr visitLoggedIn(final StaticRole staticRole) {
        // With an item, the logged-in answer depends on the item type; without one, only a
        // non-null person is required here, and the deleted flag is checked only inside
        // HasRoleVisitor.
        if (item != null) {
          return item.accept(new HasRoleVisitor(context, person, staticRole));
        } else if (person != null) {
          return BoolExpr.TRUE;
        } else {
          return BoolExpr.FALSE;
        }
      }

      @Override
      public BoolExpr visitDefault(final StaticRole staticRole) {
        // Every role other than "all" and "logged in" needs an item to be granted, so a missing
        // item always yields FALSE.
        if (item == null) {
          return BoolExpr.FALSE;
        } else {
          final BooleanItemVisitor proxy = new HasRoleVisitor(context, person, staticRole);
          return item.accept(proxy);
        }
      }
    });
  }

  /**
   * Names the visitor type whose result is a BoolExpr, so item.accept returns a BoolExpr directly.
   */
  interface BooleanItemVisitor extends ItemVisitor<BoolExpr> {}

  // this class represents a boolean expr like: does person X has role Y for item Z.

  @ParametersAreNonnullByDefault
  private final class HasRoleVisitor implements BooleanItemVisitor {

    /**
     * May be null, so every read goes through isLoggedIn or an explicit null check.
     */
    private final DBPerson _person;

    private final StaticRole _staticRole;

    private final CalculationContext _calculationContext;

    private HasRoleVisitor(final CalculationContext calculationContext,
        @Nullable final DBPerson person,
        final StaticRole staticRole) {
      _calculationContext = calculationContext;
      _person = person;
      _staticRole = staticRole;
    }

    /**
     * Builds the key as the person's profile role paired with the requested action, then gives the
     * context the authority, that key, a function that sends the collected keys to the permission
     * connector as a multimap and returns its entries, and BoolExpr::valueOf to turn the outcome
     * into an expression.
     */
    private @Nonnull BoolExpr resolvePermission(final Authority role, final de.braretix.permission.client.model.Role permissionAction) {
      // This check also keeps _person.getId() below from being called on null.
      if (!isLoggedIn()) {
        return BoolExpr.FALSE;
      }
      return _calculationContext.filter(role,
          Maps.immutableEntry(de.braretix.permission.client.model.Role.profileRole(_person.getId().getId()), permissionAction),
          keys -> _permissionRequestConnector.filterRoles(ImmutableSetMultimap.copyOf(keys)).entries(),
          BoolExpr::valueOf);
    }

    private boolean isLoggedIn() {
      // A deleted person counts as logged out, so every role that depends on login is refused for
      // them.
      return _person != null && !_person.isDeleted();
    }

    @Override
    public BoolExpr visit(final DriveDocumentItem item) {
      // drive items grant no role apart from those handled before
      return _staticRole.accept(new BaseRoleVisitor(BoolExpr.FALSE));
    }

    @Override
    public BoolExpr visit(final ProfileItem profileItem) {
      return _staticRole.accept(new DefaultProfileRoleVisitor(profileItem));
    }

    @Override
    public BoolExpr visit(final TenantItem tenantItem) {
      // Tenant items grant nothing to anonymous or deleted users; the only other granting path is
      // a permission role scoped to the tenant id string.
      if (!isLoggedIn()) {
        return BoolExpr.FALSE;
      }
      final TenantId tenantId = tenantItem.getId();
      return _staticRole.accept(new BaseRoleVisitor(BoolExpr.FALSE) {

        @Override
        public BoolExpr visitPermissionRole(final StaticPermissionRole role) {
          return resolvePermission(role, de.braretix.permission.client.model.Role.itemRole(role.getName(), tenantId.asString()));
        }
      });
    }

    /**
     * Any role kind not overridden returns the default value. visitAll is final and throws because
     * boolExpr answers the "all" role before any HasRoleVisitor is created.
     */
    private class BaseRoleVisitor extends Role.DefaultRoleVisitor<BoolExpr> {

      private final BoolExpr _defaultValue;

      public BaseRoleVisitor(@Nonnull final BoolExpr defaultValue) {
        _defaultValue = defaultValue;
      }

      @Override
      public BoolExpr visitDefault(final StaticRole staticRole) {
        return _defaultValue;
      }

      @Override
      public final BoolExpr visitAll(final StaticRole staticRole) {
        throw new IllegalStateException("Role \"" + staticRole + "\" already handled in has role!");
      }
    }

    private final class DefaultProfileRoleVisitor extends BaseRoleVisitor {

      private final PersonId _profileId;

      private DefaultProfileRoleVisitor(@Nonnull final ProfileItem profileItem) {
        super(BoolExpr.FALSE);
        // The profile's id is taken once and compared by equals against the visiting person's id.
        _profileId = profileItem.getId().asPersonId();
      }

      @Override
      public BoolExpr visitProfileOwner(final StaticRole staticRole) {
        // Ownership alone is not enough; a deleted owner gets FALSE.
        return BoolExpr.valueOf(isLoggedIn() && isOwner());
      }

      @Override
      public BoolExpr visitLoggedIn(final StaticRole staticRole) {
        return BoolExpr.valueOf(isLoggedIn());
      }

      public boolean isOwner() {
        return _person != null && _profileId != null && _profileId.equals(_person.getId());
      }

      @Override
      public BoolExpr visitPermissionRole(final StaticPermissionRole role) {
        // Only READ and MANAGE are resolved; every other permission role falls through to FALSE.
        switch (role) {
          case READ:
            // for every logged-in user
            return resolvePermission(role, de.braretix.permission.client.model.Role.read(_profileId.asProfileId().asString()));
          case MANAGE:
            // only for user profile which have a organization id (so which belong to an organization)
            final DBPerson person = _personService.getPersonByIdNotNull(_profileId);
            // A profile whose owner has no tenant cannot be managed, so the break leads to FALSE.
            if (person.getTenantId() != null) {
              return resolvePermission(role, de.braretix.permission.client.model.Role.manage(person.getTenantId().asString()));
            }
            break;
          default:
            break;
        }
        return BoolExpr.FALSE;
      }
    }
  }
}
