/*
 * Authorization context for a logged-in user known by getUserId, with no roles for null users. The
 * current person is read from the user's profile item, which is loaded through the
 * person-independent context. Role checks send a single profile role built from the user id.
 * checkItems makes one bulk may call and throws on the first item that lacks any requested action.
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

abstract class AbstractAuthorizationContextWithUserId extends AbstractAuthorizationCheckContext
    implements AuthorizationCheckContextWithUserId {
  protected AbstractAuthorizationContextWithUserId(final @Nonnull PermissionRequestConnector permissionRequestConnector) {
    super(permissionRequestConnector, BasePersonIndependentAuthorizationContext.NO_ROLES);
  }

  @Override
  public DBPerson getCurrentPerson() {
    // Null when no profile item exists for the user id, which leaves item checks without a person.
    return getDBPerson(getUserId());
  }

  @CheckForNull
  protected final DBPerson getDBPerson(final PersonId personId) {
    // The item loaded for the profile id must be a ProfileItem, or the cast fails with
    // ClassCastException; personId must not be null because it is dereferenced.
    ProfileItem item = (ProfileItem) getItemById(personId.asProfileId());
    return item != null ? item.getPerson() : null;
  }

  @Override
  public void checkItems(final Iterable<? extends Item<?>> items, final Set<? extends Action> actions) {
    // One bulk call covers all items; the loop below only reads its result.
    final ImmutableSetMultimap<Optional<ItemId>, ? extends Action> allowed = may(items, actions);
    for (Item<?> item : items) {
      final Optional<ItemId> id = item != null ? Optional.<ItemId> of(item.getId()) : Optional.<ItemId> absent();
      // Requested actions minus allowed ones: asking for A and B when only A is allowed gives {B};
      // a null item is matched by the absent key.
      final Sets.SetView<? extends Action> forbidden = Sets.difference(actions, allowed.get(id));
      if (!forbidden.isEmpty()) {
        final PersonId personId = getUserId();
        throw new PermissionDeniedException(
            String.format("Person %s cannot perform actions %s on item %s.", personId.toString(), forbidden,
                Identifiables.getIdFromNullable(item)));
      }
    }
  }

  @Override
  ImmutableSet<Role> getUserRoles() {
    // The user's only permission role is the profile role for the user id.
    return ImmutableSet.of(Role.profileRole(getUserId().getId()));
  }
}
