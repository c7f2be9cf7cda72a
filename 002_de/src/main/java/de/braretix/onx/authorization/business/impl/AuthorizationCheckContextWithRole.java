/*
 * Authorization context for a caller without a signed-in person. Permissions are checked against a
 * fixed role set given at construction rather than a user id. checkItems uses the same scheme as
 * the user-id contexts: it fetches the allowed actions per item id through may, then fails on the
 * first item whose requested actions are not all allowed. getContextForRoles makes a new context
 * with other roles, keeping the same person-independent context and connector.
 */
package de.braretix.onx.authorization.business.impl;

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
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.permission.client.rest.PermissionRequestConnector;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Context to check permission for a user not yet signed in
 */
public class AuthorizationCheckContextWithRole extends AbstractAuthorizationCheckContext {
    /**
     * Carried over unchanged into every context created by getContextForRoles.
     */
    private final BasePersonIndependentAuthorizationContext _basePersonIndependentAuthorizationContext;

    public AuthorizationCheckContextWithRole(
            @Nonnull final ImmutableSet<? extends Role> rolesForNullUsers,
            @Nonnull final BasePersonIndependentAuthorizationContext personIndependentAuthorizationContext,
            @Nonnull final PermissionRequestConnector permissionRequestConnector) {
        // The parent receives the role set; checkItems and getUserRoles read it back through the
        // inherited _rolesForNullUsers.
        super(permissionRequestConnector, rolesForNullUsers);
        _basePersonIndependentAuthorizationContext = personIndependentAuthorizationContext;
    }

    @Override
    public void checkItems(
            final Iterable<? extends Item<?>> items, final Set<? extends Action> actions) {
        final ImmutableSetMultimap<Optional<ItemId>, ? extends Action> allowed =
                may(items, actions);
        for (Item<?> item : items) {
            // Null items map to Optional.absent() so they match the key may uses for them. An id
            // missing from allowed yields an empty set, and all requested actions are then
            // forbidden.
            final Optional<ItemId> id = item != null ? Optional.of(item.getId()) : Optional.absent();
            final Set<? extends Action> forbidden = Sets.difference(actions, allowed.get(id));
            if (!forbidden.isEmpty()) {
                // The message names the role set instead of a person, since this context has no
                // user id.
                throw new PermissionDeniedException(
                        String.format(
                                "Roles %s cannot perform actions %s on item %s.",
                                _rolesForNullUsers, forbidden, Identifiables.getIdFromNullable(item)));
            }
        }
    }

    @Override
    public BasePersonIndependentAuthorizationContext getPersonIndependentAuthorizationContext() {
        return _basePersonIndependentAuthorizationContext;
    }

    @Override
    protected DBPerson getCurrentPerson() {
        // There is never a person in this context, so this is always null.
        return null;
    }

    @Override
    public AuthorizationCheckContextWithRole getContextForRoles(final ImmutableSet<? extends Role> rolesForNullUsers) {
        // Builds a new instance rather than changing this one, so the current context keeps its
        // roles.
        return new AuthorizationCheckContextWithRole(rolesForNullUsers, _basePersonIndependentAuthorizationContext, _permissionRequestConnector);
    }

    @Override
    ImmutableSet<de.braretix.permission.client.model.Role> getUserRoles() {
        // Each role is turned into a permission-client role through its name. Two roles with the
        // same name collapse into one entry of the resulting set.
        return _rolesForNullUsers.stream()
                .map(Creator::getName)
                .map(de.braretix.permission.client.model.Role::create)
                .collect(ImmutableSet.toImmutableSet());
    }
}
