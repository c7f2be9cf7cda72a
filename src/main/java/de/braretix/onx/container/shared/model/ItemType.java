/*
 * Enumerates the item kinds. Each constant calls its own ItemTypeVisitor method, so callers branch
 * on the type without a switch, and a new constant needs a matching new visitor method.
 */
package de.braretix.onx.container.shared.model;

import de.braretix.onx.common.shared.model.Type;

import javax.annotation.Nonnull;

/**
 * All types of content that exist.
 *
 */
public enum ItemType implements Type {

   PROFILE {
      @Override
      public <T> T accept(final ItemTypeVisitor<T> v) {
         return v.visitProfile();
      }
   },

   DRIVE_DOCUMENT {
      @Override
      public <T> T accept(final ItemTypeVisitor<T> v) {
         return v.visitDriveDocument();
      }
   },

   TENANT {
      @Override
      public <T> T accept(final ItemTypeVisitor<T> v) {
         return v.visitTenant();
      }
   };

   @Nonnull
   public abstract <T> T accept(@Nonnull final ItemTypeVisitor<T> visitor);

}
