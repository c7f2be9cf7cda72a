/*
 * Narrows the generic item loader to drive document ids and items, adding no methods.
 */
package de.braretix.onx.drive.business;

import de.braretix.onx.container.business.ItemHandler;
import de.braretix.onx.drive.business.model.DriveDocumentItem;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

public interface DriveDocumentItemHandler extends ItemHandler<DriveDocumentId, DriveDocumentItem> {
}
