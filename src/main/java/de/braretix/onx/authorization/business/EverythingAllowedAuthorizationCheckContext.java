/*
 * Implements every permission check as "allowed". `may` returns true or the full input. `check`
 * returns without throwing. Filters return every input element. It keeps no state, so one shared
 * instance serves all callers, and the constructor stays protected so subclasses such as the
 * locale variant can extend it.
 */
package de.braretix.onx.authorization.business;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.SetMultimap;

import de.braretix.onx.common.shared.model.Authority;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.Identifiables;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.permission.client.model.Role;

import java.util.Set;

import org.apache.kafka.common.errors.AuthorizationException;

/**
 * Everything is immediately allowed for this {@link AuthorizationCheckContext}.
 */
public class EverythingAllowedAuthorizationCheckContext implements AuthorizationCheckContext {

  /**
   * Shared instance. The class holds no fields, so one instance can serve every caller.
   */
  public static final EverythingAllowedAuthorizationCheckContext INSTANCE = new EverythingAllowedAuthorizationCheckContext();

  protected EverythingAllowedAuthorizationCheckContext() {
  }

  @Override
  public final boolean may(final Item<?> item, final Action action) {
    return true;
  }

  @Override
  public final boolean may(final ItemId handle, final Action action) {
    return true;
  }

  @Override
  public final void check(final Item<?> item, final Action action) {
    // do nothing
  }

  /**
   * This overload, the other set-based checks and `checkItems` accept every input without
   * inspecting it.
   */
  @Override
  public void check(final Item<?> item, final ImmutableSet<? extends Action> action) {
    // do nothing
  }

  @Override
  public final void check(final ItemId handle, final Action action) {
    // do nothing
  }

  @Override
  public void check(final ItemId handle, final ImmutableSet<? extends Action> actions) {
    // do nothing
  }

  @Override
  public void check(final Iterable<? extends ItemId> handles, final Set<? extends Action> actions) {
    // do nothing
  }

  @Override
  public void checkItems(final Iterable<? extends Item<?>> handles, final Set<? extends Action> actions) {
    // do nothing
  }

  @Override
  public final ImmutableSet<Action> may(final Item<?> item, final ImmutableSet<? extends Action> actions) {
    // Every requested action is returned as allowed.
    return ImmutableSet.copyOf(actions);
  }

  @Override
  public final ImmutableSet<Action> may(
      final ItemId handle,
      final ImmutableSet<? extends Action> actions) {
    return ImmutableSet.copyOf(actions);
  }

  @Override
  public final ImmutableSet<Action> may(final Item<?> item, final Action... actions) {
    // Duplicate actions collapse into one entry. A null element makes `ImmutableSet.copyOf` throw
    // a NullPointerException.
    return ImmutableSet.copyOf(actions);
  }

  @Override
  public final boolean may(final Action action) {
    return true;
  }

  @Override
  public final ImmutableSet<Action> may(final ImmutableSet<? extends Action> actions) {
    return ImmutableSet.copyOf(actions);
  }

  @Override
  public final void check(final Action action) {
    // allow all
  }

  @Override
  public final <T extends Item<?>> Iterable<T> filterAllowedItems(final Iterable<T> items,
      final Action action) {
    // Returns the same iterable without wrapping or filtering it.
    return items;
  }

  @Override
  public <T extends ItemId> ImmutableSet<T> filterAllowedIds(final Iterable<T> ids,
      final Action action) {
    // Every id is kept. A null id makes `ImmutableSet.copyOf` throw.
    return ImmutableSet.copyOf(ids);
  }

  @Override
  public <A extends Authority> ImmutableSet<A> hasAuthorities(final Item<?> item, final Set<A> authorities) {
    return ImmutableSet.copyOf(authorities);
  }

  @Override
  public <T extends ItemId, A extends Action> ImmutableSetMultimap<Optional<T>, A> may(
      final Iterable<? extends Item<? extends T>> items,
      final Set<? extends A> actions) {
    // Items are mapped lazily to their ids. The result is then built exactly as for the id
    // variant.
    return mayByIds(Iterables.transform(items, Identifiables.toId()), actions);
  }

  @Override
  public <T extends ItemId, A extends Action> ImmutableSetMultimap<Optional<T>, A> mayByIds(
      final Iterable<? extends T> itemIds,
      final Set<? extends A> actions) {
    final ImmutableSetMultimap.Builder<Optional<T>, A> result = ImmutableSetMultimap.builder();
    // Each id is paired with every action. For example, ids [a, b] with actions {READ} give a→READ
    // and b→READ. An empty action set adds nothing, so the ids do not appear in the result.
    for (final ItemId id : itemIds) {
      // A null id becomes `Optional.absent()`. Repeated ids merge because the multimap holds sets.
      result.putAll(Optional.fromNullable((T) id), actions);
    }
    return result.build();
  }

  @Override
  public void invalidate() {
    // nothing cached
  }

  @Override
  public <T extends ItemId, A extends Action> ImmutableSetMultimap<T, A> may(
      final SetMultimap<T, ? extends A> actionsPerItem) {
    // Every requested action per item is treated as allowed.
    return ImmutableSetMultimap.copyOf(actionsPerItem);
  }

  @Override
  public boolean may(final ProfileReadRole toCheck) {
    return true;
  }

  @Override
  public boolean may(final Role toCheck) {
    return true;
  }

  @Override
  public ImmutableSet<ProfileId> filterRoles(ImmutableCollection<ProfileReadRole> rolesToCheck) {
    // Returns the profile id of every role. Roles that share a profile collapse into one id.
    return rolesToCheck.stream().map(ProfileReadRole::getProfileId).collect(ImmutableSet.toImmutableSet());
  }

  @Override
  public void check(final ProfileReadRole toCheck) throws AuthorizationException {
    // do nothing
  }

  @Override
  public void check(ImmutableCollection<ProfileReadRole> toCheck) throws AuthorizationException {
    // do nothing
  }

  @Override
  public TenantId getTenantId() {
    // No tenant is attached, so callers must not ask this context for one.
    throw new UnsupportedOperationException("This context does not have a tenantId");
  }
}
