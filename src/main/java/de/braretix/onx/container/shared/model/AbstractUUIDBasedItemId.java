/*
 * Base for UUID-backed item ids whose text form is 'TYPE,uuid'. asString builds that text from the
 * subclass's getType and the UUID, and toString and getSqlString both return the same text. The
 * static getUUID reverses the format for subclass parsers: it checks the type prefix against the
 * expected type before it reads the UUID.
 */
package de.braretix.onx.container.shared.model;

import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Item id, which is a {@link UUID}.
 */
@ParametersAreNonnullByDefault
public abstract class AbstractUUIDBasedItemId extends AbstractUUIDBasedId implements ItemId {
   private static final long serialVersionUID = 1L;

   @Deprecated
   public AbstractUUIDBasedItemId() {
      // Deliberately empty
   }

   public AbstractUUIDBasedItemId(final UUID id) {
      super(id);
   }

   @Override
   public final String asString() {
      return getType().name() + ',' + getId();
   }

   @Override
   public final String toString() {
      return asString();
   }

   @Nonnull
   @Override
   public final String getSqlString() {
      return asString();
   }

   /**
    * Example: 'TENANT,x' with TENANT expected passes the type check, then fails in UUID.fromString
    * and is rethrown as IdParseException. Text without a comma fails at parts[1], and an unknown
    * type name fails in valueOf; both end as IdParseException.
    */
   @Nonnull
   protected static UUID getUUID(final String idString, final ItemType expectedItemType) throws IdParseException {
      try {
         final String[] parts = idString.split(",");

         final ItemType itemType = ItemType.valueOf(parts[0]);
         if (itemType != expectedItemType) {
            throw new IdParseException("ID '" + idString + "' is not of expected type " + expectedItemType.name());
         }

         return UUID.fromString(parts[1]);
      } catch (final ArrayIndexOutOfBoundsException e) {
         throw new IdParseException("Unable to parse '" + idString + "'", e);
      } catch (@SuppressWarnings("ProhibitedExceptionCaught") IllegalArgumentException | NullPointerException e) {
         throw new IdParseException(e);
      }
   }
}
