/*
 * Long-valued item ids whose text form is 'TYPE,number', for example 'PROFILE,42'. create builds
 * the id through an AbstractCreateGlobalIdVisitor that reads the value from longId, and it rejects
 * the drive document and tenant types with UnsupportedOperationException. parse splits the text
 * and calls create. asString, toString and getSqlString all produce the same text, and the literal
 * 'null' written by the static asString parses back to null.
 */
package de.braretix.onx.container.shared.model;

import de.braretix.onx.common.shared.model.LongId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class GlobalId extends LongId implements ItemId {

   private static final long serialVersionUID = 1L;

   @Deprecated
   public GlobalId() {
      // Deliberately empty
   }

   protected GlobalId(final long id) {
      super(id);
   }

   @Nonnull
   public static GlobalId create(@Nonnull final Long id, @Nonnull final ItemType type) {
      return create(id.longValue(), type);
   }

   @Nonnull
   public static GlobalId create(final long id, @Nonnull final ItemType type) {
      return (GlobalId) type.accept(new AbstractCreateGlobalIdVisitor() {

         @Override
         protected long longId() {
            return id;
         }

         @Override
         public GlobalId visitDriveDocument() {
            throw new UnsupportedOperationException("DriveDocumentId is not a GlobalId");

         }

         @Override
         public ItemId visitTenant() {
            throw new UnsupportedOperationException("TenantId is not a GlobalId");

         }

      });
   }

   @CheckForNull
   public static GlobalId parse(@Nonnull final String s) throws IdParseException {

      // 'null' is the text that the static asString writes for a null id, so it comes back as null
      // here instead of failing.
      if ("null".equals(s)) {
         return null;
      }

      try {
         final String[] parts = s.split(",");

         // Example: 'PROFILE,42' splits into ['PROFILE','42']. 'PROFILE' alone fails at parts[1],
         // 'PROFILE,x' fails in parseLong, and 'TENANT,1' reaches create and throws
         // UnsupportedOperationException, which is not wrapped.
         return create(Long.parseLong(parts[1]), ItemType.valueOf(parts[0]));
      } catch (final ArrayIndexOutOfBoundsException e) {
         throw new IdParseException("Unable to parse '" + s + "'", e);
      } catch (final NumberFormatException e) {
         throw new IdParseException(e);
      } catch (final IllegalArgumentException e) {
         throw new IdParseException(e);
      } catch (final NullPointerException e) {
         throw new IdParseException(e);
      }
   }

   @CheckForNull
   public static Long parseId(@Nullable final String s) {

      if (s == null || s.equals("null")) {
         return null;
      }

      final String[] ss = s.split(",");

      try {
         // Takes the last comma-separated part, so both 'PROFILE,42' and a bare '42' give 42,
         // while non-numeric text gives null.
         return Long.valueOf(ss[ss.length - 1]);
      } catch (final NumberFormatException e) {
         return null;
      }
   }

   @Override
   public final String toString() {
      return asString();
   }

   @Override
   public String getSqlString() {
      return asString();
   }

   @Override
   public final String asString() {
      return getType().name() + ',' + getId();
   }

   @Nonnull
   public static String asString(@Nullable final GlobalId id) {
      if (id == null) {
         return "null";
      }
      return id.asString();
   }

}
