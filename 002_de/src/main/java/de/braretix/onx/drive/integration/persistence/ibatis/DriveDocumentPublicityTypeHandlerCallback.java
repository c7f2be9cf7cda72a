/*
 * Binds the generic enum type-handler base to DriveDocumentPublicity by passing its class, so
 * iBATIS mappings can use it for that enum.
 */
package de.braretix.onx.drive.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractEnumByNameTypeHandlerCallback;
import de.braretix.onx.drive.business.model.DriveDocumentPublicity;

public class DriveDocumentPublicityTypeHandlerCallback extends
	AbstractEnumByNameTypeHandlerCallback<DriveDocumentPublicity>
{
	public DriveDocumentPublicityTypeHandlerCallback() {
		super(DriveDocumentPublicity.class);
	}
}
