/*
 * Lets a visitor treat every item id kind through one method: each typed visit overload forwards
 * to visitDefault, so implementors override only the cases they handle specially.
 */
package de.braretix.onx.container.shared.model;

import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import javax.annotation.Nonnull;

public interface DefaultItemIdVisitor<T> extends ItemIdVisitor<T> {
   @Override
   default T visit(final ProfileId profileId) {
      return visitDefault(profileId);
   }

   @Override
   default T visit(final DriveDocumentId driveDocumentId) {
      return visitDefault(driveDocumentId);
   }

   @Override
   default T visit(final TenantId tenantId) {
      return visitDefault(tenantId);
   }

   @Nonnull
   T visitDefault(@Nonnull ItemId itemId);
}
