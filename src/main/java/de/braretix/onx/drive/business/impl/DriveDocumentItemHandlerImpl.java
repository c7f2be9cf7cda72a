package de.braretix.onx.drive.business.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import de.braretix.onx.drive.business.DriveDocumentItemHandler;
import de.braretix.onx.drive.business.model.DriveDocumentItem;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class DriveDocumentItemHandlerImpl implements DriveDocumentItemHandler {

	@Override
	public Map<DriveDocumentId, DriveDocumentItem> getByIds(@Nonnull final ImmutableSet<DriveDocumentId> driveDocumentIds) {
		// Documents are kept by the drive service, not here: each id becomes an item without a
		// lookup, like tenants.
		return Maps.asMap(driveDocumentIds, DriveDocumentItem::new);
	}
}
