/*
 * Decides whether the current person, or a fixed set of roles when there is no person, may perform
 * actions on items, and whether they hold permission roles. Every item-based may and check
 * overload narrows down to the bulk may over items and actions. That bulk call asks the
 * person-independent context from getPersonIndependentAuthorizationContext and turns the allowed
 * AuthorizationKey entries into a multimap keyed by optional item id. Id-based overloads first
 * load their items through that same context, and check overloads end in checkItems, which
 * subclasses supply together with getCurrentPerson and getUserRoles. Profile read role checks
 * bypass items and ask the permission request connector, comparing the requested roles against
 * getUserRoles.
 */
package de.braretix.onx.authorization.business.impl;

import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.SetMultimap;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationKey;
import de.braretix.onx.authorization.business.NotAllowed;
import de.braretix.onx.authorization.business.NotFound;
import de.braretix.onx.authorization.business.PermissionRole;
import de.braretix.onx.authorization.business.PersonIndependentAuthorizationContextProvider;
import de.braretix.onx.authorization.business.ProfileReadRole;
import de.braretix.onx.common.shared.model.Authority;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.Identifiables;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.permission.client.model.AuthorizationResult;
import de.braretix.permission.client.rest.PermissionRequestConnector;

import java.util.Collections;
import java.util.LinkedList;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

abstract class AbstractAuthorizationCheckContext
    implements AuthorizationCheckContext, PersonIndependentAuthorizationContextProvider {
  /**
   * Passed with the current person to every item check and to hasAuthorities; subclasses that have
   * no person use it as the whole set of roles being checked.
   */
  protected final ImmutableSet<? extends Role> _rolesForNullUsers;
  protected final PermissionRequestConnector _permissionRequestConnector;

  protected AbstractAuthorizationCheckContext(final @Nonnull PermissionRequestConnector permissionRequestConnector,
      final @Nonnull ImmutableSet<? extends Role> rolesForNullUsers) {
    this._permissionRequestConnector = permissionRequestConnector;
    this._rolesForNullUsers = rolesForNullUsers;
  }

  @Override
  public final ImmutableSet<Action> may(final Item<?> item, final Action... actions) {
    // The varargs are copied into a set, so repeated actions collapse into one.
    return may(item, ImmutableSet.copyOf(actions));
  }

  @Override
  public final boolean may(final Action action) {
    // A null item stands for a check not tied to any item; it travels through the bulk call and
    // ends up under the absent Optional key.
    return may((Item<?>) null, action);
  }

  @Override
  public final ImmutableSet<Action> may(final ImmutableSet<? extends Action> actions) {
    return may((Item<?>) null, actions);
  }

  @Override
  public final void check(final Action action) {
    check((Item<?>) null, action);
  }

  @Override
  public final <T extends Item<?>> Iterable<T> filterAllowedItems(final Iterable<T> items, final Action action) {
    // The bulk check runs once here, but Iterables.filter returns a lazy view, so the predicate is
    // applied again each time the result is iterated; a null item is looked up under the absent
    // key.
    final ImmutableSetMultimap<Optional<ItemId>, Action> result = may(items, ImmutableSet.of(action));

    return Iterables.filter(items, new Predicate<T>() {
      @Override
      public boolean apply(final T input) {
        return result.get(Identifiables.optionalIdOf(input)).contains(action);
      }
    });
  }

  @Override
  public final <T extends ItemId> ImmutableSet<T> filterAllowedIds(final Iterable<T> itemIds, final Action action) {
    // Ids that load no item have no entry in the result and are filtered out; a null id is kept as
    // a null item by getItems and found again through Optional.fromNullable(null), which is the
    // absent key.
    final ImmutableSetMultimap<Optional<T>, Action> result = may(getItems(itemIds), ImmutableSet.of(action));

    return ImmutableSet.copyOf(Iterables.filter(itemIds, new Predicate<T>() {
      @Override
      public boolean apply(final T input) {
        return result.get(Optional.fromNullable(input)).contains(action);
      }
    }));
  }

  @Nonnull
  private <T extends ItemId> LinkedList<Item<? extends T>> getItems(final @Nonnull Iterable<T> itemIds) {
    // Only ids that resolve to items appear, so unknown ids drop out here; a LinkedList is used
    // because it accepts the null entry added below.
    final LinkedList<Item<? extends T>> items = Lists
        .newLinkedList(getPersonIndependentAuthorizationContext().getItemsByIds(itemIds).values());

    // keep a null entry so that a null id is still checked
    if (Iterables.contains(itemIds, null)) {
      items.add(null);
    }

    return items;
  }

  @CheckForNull
  protected final Item<?> getItemById(final @Nullable ItemId itemId) {
    // Returns null both for a null id and for an id with no item, because the immutable map's get
    // yields null for a missing key.
    return itemId != null ? getPersonIndependentAuthorizationContext().getItemsByIds(ImmutableSet.of(itemId))
        .get(itemId) : null;
  }

  @Override
  public final boolean may(final ItemId itemId, final Action action) {
    // An unknown id therefore gives a null item, which is checked as a check not tied to any item.
    return may(getItemById(itemId), action);
  }

  @Override
  public final void check(final ItemId itemId, final Action action) {
    check(getItemById(itemId), action);
  }

  @Override
  public void check(final @Nullable ItemId itemId, final ImmutableSet<? extends Action> actions) {
    check(getItemById(itemId), actions);
  }

  @Override
  public final void check(final @Nullable Item<?> item, final Action action) {
    check(item, ImmutableSet.of(action));
  }

  @Override
  public final void check(final Item<?> item, final ImmutableSet<? extends Action> actions) {
    // Collections.singleton accepts null, so a null item reaches checkItems unchanged.
    checkItems(Collections.singleton(item), actions);
  }

  @Override
  public final void check(final Iterable<? extends ItemId> itemIds, final Set<? extends Action> actions) {
    // Ids that load no item are not in the list, so checkItems raises nothing for them.
    checkItems(getItems(itemIds), actions);
  }

  @Override
  public final ImmutableSet<Action> may(final ItemId itemId, final ImmutableSet<? extends Action> actions) {
    return may(getItemById(itemId), actions);
  }

  @Override
  public final boolean may(final Item<?> item, final Action action) {
    return may(item, ImmutableSet.of(action)).contains(action);
  }

  @Override
  public final ImmutableSet<Action> may(final Item<?> item, final ImmutableSet<? extends Action> actions) {
    // The single-item result is read under the item's optional id; ImmutableSetMultimap.get
    // returns an empty set rather than null when nothing was allowed.
    return this.<ItemId, Action> may(Collections.singleton(item), actions).get(Identifiables.optionalIdOf(item));
  }

  @Override
  public final <T extends ItemId, A extends Action> ImmutableSetMultimap<Optional<T>, A> may(
      final Iterable<? extends Item<? extends T>> items, final Set<? extends A> actions) {
    // Empty actions or items return an empty multimap without asking the person-independent
    // context.
    if (Iterables.isEmpty(actions) || Iterables.isEmpty(items)) {
      return ImmutableSetMultimap.of();
    }

    // The current person may be null; it is still wrapped in a one-element set and sent together
    // with the roles for null users.
    final ImmutableSet<AuthorizationKey<Item<? extends T>, A>> authorizationResult = getPersonIndependentAuthorizationContext()
        .may(items, Collections.singleton(getCurrentPerson()), actions, _rolesForNullUsers);

    final ImmutableSetMultimap.Builder<Optional<T>, A> result = ImmutableSetMultimap.builder();

    for (final AuthorizationKey<Item<? extends T>, A> authorizationKey : authorizationResult) {
      // Each returned key is one allowed item and action pair, with the action held in
      // getAdditional; items with no allowed action get no row at all.
      result.put(Identifiables.optionalIdOf(authorizationKey.getItem()), authorizationKey.getAdditional());
    }

    return result.build();
  }

  @Override
  public <T extends ItemId, A extends Action> ImmutableSetMultimap<T, A> may(
      final SetMultimap<T, ? extends A> actionsPerItem) {
    // Only ids that load an item are checked; the actions asked for unknown ids are dropped.
    final ImmutableMap<T, Item<? extends T>> items = getPersonIndependentAuthorizationContext()
        .getItemsByIds(actionsPerItem.keySet());

    final ImmutableSet.Builder<AuthorizationKey<Item<? extends T>, A>> authorizationKeyBuilder = ImmutableSet.builder();
    final DBPerson currentPerson = getCurrentPerson();
    for (final Item<? extends T> item : items.values()) {
      // Each found item gets one key per action requested for its id, all for the same current
      // person.
      for (final A action : actionsPerItem.get(item.getId())) {
        authorizationKeyBuilder.add(new AuthorizationKey<>(item, currentPerson, action));
      }
    }

    final ImmutableSet<AuthorizationKey<Item<? extends T>, A>> allowed = getPersonIndependentAuthorizationContext()
        .may(authorizationKeyBuilder.build());

    final ImmutableSetMultimap.Builder<T, A> result = ImmutableSetMultimap.builder();

    for (final AuthorizationKey<Item<? extends T>, A> key : allowed) {
      final Item<? extends T> item = key.getItem();
      // Keys without an item are skipped, so the result only holds real item ids.
      if (item != null) {
        result.put(item.getId(), key.getAdditional());
      }
    }

    return result.build();
  }

  /**
   * May return null; the role-based subclass always does.
   */
  @CheckForNull
  protected abstract DBPerson getCurrentPerson();

  @Override
  public final <A extends Authority> ImmutableSet<A> hasAuthorities(final Item<?> item, final Set<A> authorities) {
    return getPersonIndependentAuthorizationContext().hasAuthorities(item, getCurrentPerson(), _rolesForNullUsers,
        authorities);
  }

  @Override
  public final <T extends ItemId, A extends Action> ImmutableSetMultimap<Optional<T>, A> mayByIds(
      final Iterable<? extends T> itemIds, final Set<? extends A> actions) {
    // Unknown ids drop out when the items are loaded, and no null entry is added here, unlike
    // filterAllowedIds.
    return may(getPersonIndependentAuthorizationContext().getItemsByIds(itemIds).values(), actions);
  }

  @Override
  public final void invalidate() {
    getPersonIndependentAuthorizationContext().invalidate();
  }

  @Override
  public boolean may(final ProfileReadRole toCheck) {
    return may(toCheck.asPermissionRole());
  }

  @Override
  public boolean may(final de.braretix.permission.client.model.Role toCheck) {
    // If the connector gives no entry for the role, get yields null, which is not OK, so the
    // answer is false.
    return has(toCheck) == AuthorizationResult.OK;
  }

  @Override
  public void check(final ImmutableCollection<ProfileReadRole> toCheck) throws PermissionDeniedException {
    // Each profile read role becomes its permission role; roles that map to the same permission
    // role are checked once.
    check(toCheck.stream()
        .map(PermissionRole::asPermissionRole)
        .collect(ImmutableSet.toImmutableSet()));
  }

  @Override
  public void check(final ProfileReadRole toCheck) throws PermissionDeniedException {
    check(toCheck.asPermissionRole());
  }

  @Override
  public ImmutableSet<ProfileId> filterRoles(final ImmutableCollection<ProfileReadRole> rolesToCheck) {
    // Maps each permission role back to its profile; two distinct entries with the same permission
    // role make toImmutableMap throw IllegalArgumentException.
    final Map<de.braretix.permission.client.model.Role, ProfileId> permissionRolesToProfileMapping = ImmutableSet
        .copyOf(rolesToCheck)
        .stream()
        .collect(ImmutableMap.toImmutableMap(PermissionRole::asPermissionRole, ProfileReadRole::getProfileId));
    final ImmutableSet<de.braretix.permission.client.model.Role> allowed = this._permissionRequestConnector
        .filterRoles(permissionRolesToProfileMapping.keySet(), getUserRoles());
    // Roles the connector returns that were not asked for have no mapping and are removed by the
    // nonNull filter.
    return allowed.stream()
        .map(permissionRolesToProfileMapping::get)
        .filter(Objects::nonNull)
        .collect(ImmutableSet.toImmutableSet());
  }

  /**
   * Identity sent to the connector in every role check and filter.
   */
  abstract ImmutableSet<de.braretix.permission.client.model.Role> getUserRoles();

  private ImmutableMap<de.braretix.permission.client.model.Role, AuthorizationResult> has(
      final Set<de.braretix.permission.client.model.Role> toCheck) {
    return this._permissionRequestConnector.hasRoles(toCheck, getUserRoles());
  }

  private AuthorizationResult has(final de.braretix.permission.client.model.Role toCheck) {
    // Null when the connector returns no result for the role.
    return has(ImmutableSet.of(toCheck)).get(toCheck);
  }

  private void check(final de.braretix.permission.client.model.Role toCheck) throws PermissionDeniedException {
    check(ImmutableSet.of(toCheck));
  }

  private void check(final Set<de.braretix.permission.client.model.Role> toCheck)
      throws PermissionDeniedException {
    final ImmutableMap<de.braretix.permission.client.model.Role, AuthorizationResult> result = has(toCheck);
    // roles without a result count as not found
    final ImmutableSet<de.braretix.permission.client.model.Role> notFound = toCheck.stream()
        .filter(role -> AuthorizationResult.NOT_FOUND.equals(result.getOrDefault(role, AuthorizationResult.NOT_FOUND)))
        .collect(ImmutableSet.toImmutableSet());
    // Missing roles are reported before denied ones, so a set with both raises NotFound and names
    // only the missing roles.
    if (!notFound.isEmpty()) {
      throw new NotFound(notFound);
    }
    // Every role reaching this point has a result, because any role without one was already thrown
    // as not found.
    final ImmutableSet<de.braretix.permission.client.model.Role> notAllowed = toCheck.stream()
        .filter(role -> AuthorizationResult.NOT_ALLOWED.equals(result.get(role)))
        .collect(ImmutableSet.toImmutableSet());
    if (!notAllowed.isEmpty()) {
      throw new NotAllowed(notAllowed);
    }
  }
}
