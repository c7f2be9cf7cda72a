/*
 * Checks permissions for arbitrary persons rather than for one bound user. A null person is
 * evaluated with the fallback roles passed in by the caller. `NO_ROLES` is the usual fallback for
 * "no roles".
 */
package de.braretix.onx.authorization.business;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.Authority;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.person.model.DBPerson;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface BasePersonIndependentAuthorizationContext {

  /**
   * A shared empty role set. It is the default fallback for a null person in `AuthorizationKey`.
   */
  ImmutableSet<Role> NO_ROLES = ImmutableSet.of();

  @Nonnull
  <T extends ItemId> ImmutableMap<T, Item<? extends T>> getItemsByIds(
      final Iterable<? extends T> itemIds);

  /**
   * Returns the subset of the given authorities that the person holds on the item. If the person
   * is null, the fallback roles are used instead.
   */
  @Nonnull
  <A extends Authority> ImmutableSet<A> hasAuthorities(
      @Nullable final Item<?> item,
      @Nullable final DBPerson userPerson,
      ImmutableSet<? extends Role> fallbackRolesIfPersonIsNull,
      Set<A> authorities);

  /**
   * Builds keys from items, users and actions, and returns only the keys that are allowed.
   */
  @Nonnull
  <I extends Item<?>, A extends Action> ImmutableSet<AuthorizationKey<I, A>> may(
      final Iterable<? extends I> items,
      final Iterable<DBPerson> users,
      final Iterable<? extends A> actions,
      final ImmutableSet<? extends Role> fallbackRolesIfPersonIsNull);

  /**
   * Returns the subset of the given keys that are allowed.
   */
  @Nonnull
  <I extends Item<?>, A extends Action> ImmutableSet<AuthorizationKey<I, A>> may(
      final Set<AuthorizationKey<I, A>> keys);

  void invalidate();

}
