/*
 * Declares the permission checks for one tenant. `may` methods answer with a boolean or with the
 * subset of actions, ids or items that are allowed. `check` methods throw
 * `PermissionDeniedException` or `NotLoggedInException` on refusal. Items and ids are nullable, so
 * a check can also run without a concrete target. Authenticated contexts override the two default
 * methods, which otherwise report an anonymous user.
 */
package de.braretix.onx.authorization.business;

import com.ellebex.toro.common.shared.model.NotLoggedInException;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.SetMultimap;

import de.braretix.onx.common.shared.model.Authority;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.container.shared.server.model.Item;

import java.util.Set;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface AuthorizationCheckContext extends PermissionAuthContext {

  /**
   * Returns whether the single action is allowed on the item. Checking a set of actions is handled
   * by the overloads that return the allowed subset.
   */
  @CheckReturnValue
  boolean may(@javax.annotation.Nullable Item<?> item, @Nonnull Action action);

  @CheckReturnValue
  boolean may(@Nullable ItemId handle, @Nonnull Action action);

  /**
   * Returns normally only if the action is allowed, and throws otherwise.
   */
  void check(@javax.annotation.Nullable Item<?> item, @Nonnull Action action)
      throws PermissionDeniedException, NotLoggedInException;

  void check(@javax.annotation.Nullable Item<?> item, @Nonnull ImmutableSet<? extends Action> actions)
      throws PermissionDeniedException, NotLoggedInException;

  void check(@javax.annotation.Nullable ItemId handle, @Nonnull Action action)
      throws PermissionDeniedException, NotLoggedInException;

  void check(@javax.annotation.Nullable ItemId handle, @Nonnull ImmutableSet<? extends Action> actions)
      throws PermissionDeniedException, NotLoggedInException;

  /**
   * Checks whether ALL items are allowed for the given actions.
   */
  void check(@Nonnull final Iterable<? extends ItemId> handles, @Nonnull final Set<? extends Action> actions);

  void checkItems(@Nonnull final Iterable<? extends Item<?>> items, @Nonnull final Set<? extends Action> actions);

  /**
   * Returns those of the given actions that are allowed on the item, possibly none.
   */
  @CheckReturnValue
  @Nonnull
  ImmutableSet<Action> may(@javax.annotation.Nullable Item<?> item, @Nonnull ImmutableSet<? extends Action> actions);

  @CheckReturnValue
  @Nonnull
  ImmutableSet<Action> may(@javax.annotation.Nullable ItemId handle, @Nonnull ImmutableSet<? extends Action> actions);

  /**
   * Varargs form of the set-returning check on an item.
   */
  @CheckReturnValue
  @Nonnull
  ImmutableSet<Action> may(@javax.annotation.Nullable Item<?> item, @Nonnull Action... actions);

  /**
   * Checks an action that is not tied to any item.
   */
  @CheckReturnValue
  boolean may(@Nonnull Action action);

  @CheckReturnValue
  @Nonnull
  ImmutableSet<Action> may(@Nonnull ImmutableSet<? extends Action> actions);

  void check(@Nonnull Action action) throws PermissionDeniedException, NotLoggedInException;

  /**
   * Keeps only the items on which the action is allowed.
   */
  @Nonnull
  <T extends Item<?>> Iterable<T> filterAllowedItems(@Nonnull Iterable<T> items, @Nonnull Action action);

  @Nonnull
  <T extends ItemId> ImmutableSet<T> filterAllowedIds(@Nonnull Iterable<T> handles, @Nonnull Action action);

  /**
   * Returns those of the given authorities that the current user has for the item.
   *
   * @param item        the item
   * @param authorities the authorities to check
   * @return the given authorities the current user has for the item
   */
  @Nonnull
  <A extends Authority> ImmutableSet<A> hasAuthorities(@javax.annotation.Nullable Item<?> item, @Nonnull Set<A> authorities);

  /**
   * Keys are `Optional` ids so that a null id can appear as absent. Each key maps to the actions
   * allowed for it.
   */
  @Nonnull
  <T extends ItemId, A extends Action>
  ImmutableSetMultimap<Optional<T>, A> may(
      @Nonnull Iterable<? extends Item<? extends T>> items,
      @Nonnull Set<? extends A> actions);

  @Nonnull
  <T extends ItemId, A extends Action>
  ImmutableSetMultimap<Optional<T>, A> mayByIds(
      @Nonnull Iterable<? extends T> items,
      @Nonnull Set<? extends A> actions);

  /**
   * Discards any permission results the implementation has cached.
   */
  void invalidate();

  /**
   * For each id, returns only the allowed actions among those requested for it.
   */
  @Nonnull
  <T extends ItemId, A extends Action> ImmutableSetMultimap<T, A> may(
      @Nonnull SetMultimap<T, ? extends A> actionsPerItem);

  default boolean isAuthenticatedUser() {
    return false;
  }

  /**
   * Default behaviour for contexts without a logged-in user. Only authenticated implementations
   * return a full `AuthorizationContext`.
   */
  default AuthorizationContext asAuthorizationContext() throws NotLoggedInException {
    throw new NotLoggedInException();
  }

  @Nonnull
  TenantId getTenantId();
}
