/*
 * An immutable event that names the set of drive documents that were deleted, as one ServerEvent.
 * Equality and the hash code depend only on that set, so the order of its elements plays no part.
 */
package de.braretix.onx.container.business.events;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class DriveDocumentsDeletedEvent implements ServerEvent {

	/**
	 * Holds the same set instance the caller passed in, because the constructor assigns it without
	 * copying.
	 */
	private final ImmutableSet<DriveDocumentId> _documentIds;

	public DriveDocumentsDeletedEvent(final ImmutableSet<DriveDocumentId> documentIds) {
		_documentIds = documentIds;
	}

	@Nonnull
	public ImmutableSet<DriveDocumentId> getDocumentIds() {
		return _documentIds;
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		DriveDocumentsDeletedEvent that = (DriveDocumentsDeletedEvent) o;
		return Objects.equals(_documentIds, that._documentIds);
	}

	@Override
	public int hashCode() {
		return Objects.hash(_documentIds);
	}
}
