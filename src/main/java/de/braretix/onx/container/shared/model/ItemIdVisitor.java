package de.braretix.onx.container.shared.model;

import com.google.common.base.Function;

import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A visitor visiting all subclasses of {@link ItemId}.
 *
 * @param <T> the return type of all visit methods.
 */
@ParametersAreNonnullByDefault
public interface ItemIdVisitor<T> extends Function<ItemId, T> {

   /**
    * Visit {@link ProfileId}.
    *
    * @param profileId the ID to visit
    * @return The return value depending on the ID
    */
   @Nonnull
   T visit(final ProfileId profileId);

   /**
    * Visit {@link DriveDocumentId}.
    *
    * @param driveDocumentId the ID to visit
    * @return The return value depending on the ID
    */
   @Nonnull
   T visit(final DriveDocumentId driveDocumentId);

   /**
    * Visit {@link TenantId}.
    *
    * @param tenantid the ID to visit
    * @return The return value depending on the ID
    */
   @Nonnull
   T visit(final TenantId tenantid);

   /**
    * Lets a visitor serve as a Guava Function over ItemIds. A new ItemId kind needs a new visit
    * overload above.
    */
   @SuppressWarnings("javadoc")
   @Override
   default T apply(final ItemId input) {
      // Null input gives null without calling any visit method, even though the visit methods are
      // @Nonnull.
      return input == null ? null : input.accept(this);
   }
}
