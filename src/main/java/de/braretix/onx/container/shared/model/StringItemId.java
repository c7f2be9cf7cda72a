/*
 * Base for item ids backed by a plain string, formatted as 'TYPE,value' using the subclass's
 * getType. toString and getSqlString return that same text.
 */
package de.braretix.onx.container.shared.model;

import de.braretix.onx.common.shared.model.StringId;

import javax.annotation.Nonnull;

/**
 * A String Id that identifies an Item in the database.
 */
public abstract class StringItemId extends StringId implements ItemId {
   private static final long serialVersionUID = 1L;

   @Deprecated
   public StringItemId() {
      // Deliberately empty
   }

   public StringItemId(@Nonnull final String string) {
      super(string);
   }

   @Override
   public String asString() {
      // Unlike the UUID and long bases, this method is not final, so subclasses may override the
      // format.
      return getType().name() + ',' + getId();
   }

   @Override
   public String getSqlString() {
      return asString();
   }

   @Override
   public String toString() {
      return asString();
   }
}
