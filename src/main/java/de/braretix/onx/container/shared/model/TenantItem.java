/*
 * Wraps a TenantId as an Item at the top of the hierarchy: getParentId always returns null, and
 * accept dispatches to the visitor's TenantItem overload.
 */
package de.braretix.onx.container.shared.model;

import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class TenantItem implements Item<TenantId> {
   private final TenantId _id;

   public TenantItem(final TenantId id) {
      _id = id;
   }

   @Override
   @Nonnull
   public TenantId getId() {
      return _id;
   }

   @CheckForNull
   @Override
   public ItemId getParentId() {
      // A tenant has no parent item.
      return null;
   }

   @Override
   public <T> T accept(@Nonnull final ItemVisitor<T> v) {
      return v.visit(this);
   }

}
