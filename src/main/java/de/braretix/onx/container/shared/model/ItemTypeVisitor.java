/*
 * One method per ItemType constant, called from that constant's accept.
 */
package de.braretix.onx.container.shared.model;

import javax.annotation.Nonnull;

public interface ItemTypeVisitor<T> {

   @Nonnull
   T visitProfile();

   @Nonnull
   T visitDriveDocument();

   @Nonnull
   T visitTenant();

}
