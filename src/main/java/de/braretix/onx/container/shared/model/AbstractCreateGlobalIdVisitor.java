package de.braretix.onx.container.shared.model;

import de.braretix.onx.common.shared.model.ProfileId;

import javax.annotation.Nonnull;

/**
 * Creates the id of the visited type from a long; subclasses supply the long and the ids that
 * are not long-based.
 */
public abstract class AbstractCreateGlobalIdVisitor implements ItemTypeVisitor<ItemId> {

   protected abstract long longId();

   @Nonnull
   @Override
   public ItemId visitProfile() {
      return new ProfileId(longId());
   }
}
