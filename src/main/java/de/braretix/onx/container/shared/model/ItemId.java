/*
 * Common contract for item ids: a type, visitor dispatch and the 'TYPE,id' text form. The static
 * parse trims the text, splits it at the first comma, resolves the ItemType and hands the rest to
 * create. create picks the id class through an ItemType visitor: drive documents keep the raw
 * string, tenants need a UUID, and the remaining case relies on the longId override to parse a
 * 64-bit number. parseSafe wraps parse and turns any runtime failure into null.
 */
package de.braretix.onx.container.shared.model;

import de.braretix.onx.common.shared.model.Id;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import java.util.UUID;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The global ID of any content we see in the ONX architecture.
 */
@ParametersAreNonnullByDefault
public interface ItemId extends Id {

   @Nonnull
   ItemType getType();

   @Nonnull
   <T> T accept(ItemIdVisitor<T> visitor);

   @Nonnull
   String asString();

   @Deprecated
   @Nonnull
   String getSqlString();

   @CheckForNull
   public static ItemId parse(@Nullable final String s) {
      if (s == null) {
         return null;
      }

      final String t = s.trim();

      // Only the first comma splits, so 'DRIVE_DOCUMENT,a,b' keeps 'a,b' as the id.
      final int comma = t.indexOf(',');

      if (comma < 0) {
         throw new IdParseException("Input '" + s + "' has wrong format. Must be of format 'TYPE,ID'");
      }

      final String rest = t.substring(comma + 1);

      final ItemType itemType;

      try {
         itemType = ItemType.valueOf(t.substring(0, comma));
      } catch (final IllegalArgumentException ex) {
         throw new IdParseException("Input '" + s + "' denotes unknown ID type.");
      }

      return create(itemType, rest);
   }

   @CheckForNull
   public static ItemId parseSafe(@Nullable final String s) {
      try {
         return parse(s);
      } catch (final RuntimeException e) {
         return null;
      }
   }

   @Nonnull
   public static ItemId create(final ItemType type, final String id) {

      return type.accept(new AbstractCreateGlobalIdVisitor() {

         @Override
         protected long longId() {
            try {
               return Long.parseLong(id);
            } catch (final NumberFormatException ex) {
               throw new IdParseException("Input '" + type + ',' + id + "' has wrong format. Must be of format 'TYPE,ID', where ID is a 64-bit two's complement integer.");
            }
         }

         @Override
         public DriveDocumentId visitDriveDocument() {
            return new DriveDocumentId(id);
         }

         @Override
         public ItemId visitTenant() {
            // UUID.fromString throws IllegalArgumentException here, and it is not wrapped in
            // IdParseException; parseSafe still turns it into null.
            return new TenantId(UUID.fromString(id));
         }

      });

   }

}
