/*
 * Base class for authorization contexts tied to a user id. It takes its permission role from that
 * id and looks up the current person through the matching profile item. checkItems asks the
 * parent's may once for all items and actions. It then walks the items in order and throws
 * PermissionDeniedException at the first item that lacks any requested action.
 */
package de.braretix.onx.authorization.business.impl;

import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Sets;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.BasePersonIndependentAuthorizationContext;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.Identifiables;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.permission.client.model.Role;
import de.braretix.permission.client.rest.PermissionRequestConnector;

import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

abstract class AbstractAuthorizationContextWithUserId extends AbstractAuthorizationCheckContext implements
        AuthorizationCheckContextWithUserId {
    protected AbstractAuthorizationContextWithUserId(
            @Nonnull final PermissionRequestConnector permissionRequestConnector) {
        // No null-user roles are handed to the parent; getUserRoles below derives the role from
        // the user id instead.
        super(permissionRequestConnector, BasePersonIndependentAuthorizationContext.NO_ROLES);
    }

    @Override
    public DBPerson getCurrentPerson() {
        return getDBPerson(getUserId());
    }

    @CheckForNull
    protected final DBPerson getDBPerson(final PersonId userId) {
        // Returns null when no profile item exists for the user's profile id, so callers of
        // getCurrentPerson must handle a missing person.
        final ProfileItem item = getItemById(userId.asProfileId());
        return item != null ? item.getPerson() : null;
    }

    @Override
    public void checkItems(
            final Iterable<? extends Item<?>> items, final Set<? extends Action> actions) {
        final ImmutableSetMultimap<Optional<ItemId>, ? extends Action> allowed =
                may(items, actions);
        for (Item<?> item : items) {
            // A null item is looked up under Optional.absent(). Any id with no entry in allowed
            // gets an empty set, so every requested action counts as forbidden for it.
            final Optional<ItemId> id = item != null ? Optional.of(item.getId()) : Optional.absent();
            // For example, actions {READ, WRITE} with allowed {READ} leaves forbidden {WRITE}, and
            // the exception names that item.
            final Set<? extends Action> forbidden = Sets.difference(actions, allowed.get(id));
            if (!forbidden.isEmpty()) {
                final PersonId userId = getUserId();
                throw new PermissionDeniedException(
                        String.format(
                                "Person %s cannot perform actions %s on item %s.", userId
                                .toString(), forbidden, Identifiables.getIdFromNullable(item)));
            }
        }
    }

    @Override
    ImmutableSet<Role> getUserRoles() {
        // The context has exactly one role, a profile role built from the user id's value.
        return ImmutableSet.of(Role.profileRole(getUserId().getId()));
    }
}
