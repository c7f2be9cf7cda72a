/*
 * Contract for the state shared by one cascading delete: server events and after-commit callbacks
 * to hand back once the transaction is done, plus the item ids already deleted so that handlers
 * can skip them.
 */
package de.braretix.onx.common.deletion;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.container.shared.model.ItemId;

import javax.annotation.Nonnull;

public interface DeletionContext {

  void addServerEvent(@Nonnull ServerEvent serverEvent);

  void addDeletedItem(@Nonnull ItemId globalId);

  void addDeletedItems(@Nonnull Iterable<? extends ItemId> globalIds);

  boolean isItemDeleted(@Nonnull ItemId globalId);

  @Nonnull
  <T extends ItemId> ImmutableSet<T> filterItemsNotYetDeleted(@Nonnull Iterable<T> globalIds);

  void attach(@Nonnull final DeleteTransactionCallback callback);

  @Nonnull
  Predicate<ItemId> notYetDeletedPredicate();

}
