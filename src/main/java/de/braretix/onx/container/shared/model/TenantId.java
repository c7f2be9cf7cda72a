/*
 * Identifies a tenant by UUID, with the text form 'TENANT,uuid'. Its two parsers return Optional
 * and map malformed UUIDs to empty: parse expects the prefixed form, and parseFromValueString
 * expects the bare UUID. random creates a fresh id.
 */
package de.braretix.onx.container.shared.model;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * An ID of a tenant.
 */
@ParametersAreNonnullByDefault
public class TenantId extends AbstractUUIDBasedItemId {

   private static final long serialVersionUID = 1L;

   @SuppressWarnings("DeprecatedIsStillUsed")
   @Deprecated
   public TenantId() {
      // Deliberately empty
   }

   public TenantId(final UUID uuid) {
      super(uuid);
   }

   @Nonnull
   public static Optional<TenantId> parse(@Nullable final String s) {
      if (s == null) {
         return Optional.empty();
      }

      try {
         final String t = s.trim();

         final int comma = t.indexOf(',');

         // Only the prefix and the presence of a comma are checked here; the part after the first
         // comma must still be a valid UUID.
         if (comma < 0 || !t.startsWith("TENANT")) {
            throw new IdParseException("Input '" + s + "' has wrong format. Must be of format 'TENANT,UUID'");
         }

         final String rest = t.substring(comma + 1);

         // Example: ' TENANT,<uuid> ' is trimmed, cut after the comma, and yields the id.
         // 'TENANT,abc' fails in UUID.fromString and returns empty.
         return Optional.of(new TenantId(UUID.fromString(rest)));

      } catch (final IllegalArgumentException e) {
         return Optional.empty();
      }
   }

   /**
    * Parses the bare UUID value (without "TENANT,"), e.g. of a request header. Null input and
    * malformed UUIDs give an empty result.
    */
   @Nonnull
   public static Optional<TenantId> parseFromValueString(@Nullable final String s) {
      try {
         return s == null ? Optional.empty() : Optional.of(new TenantId(UUID.fromString(s.trim())));
      } catch (final IllegalArgumentException e) {
         return Optional.empty();
      }
   }

   @Nonnull
   public static TenantId random() {
      return new TenantId(UUID.randomUUID());
   }

   @Override
   public ItemType getType() {
      return ItemType.TENANT;
   }

   @Override
   public <T> T accept(final ItemIdVisitor<T> v) {
      // Calls the visitor's TenantId overload.
      return v.visit(this);
   }

}
