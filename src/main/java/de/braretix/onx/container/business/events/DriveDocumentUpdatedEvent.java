/*
 * An immutable event that carries a drive document's id and the time that document changed, as a
 * ServerEvent. Both values are set once in the constructor and only read afterwards. Equality and
 * the hash code use both fields, so two events for the same document with different change dates
 * are not equal.
 */
package de.braretix.onx.container.business.events;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public class DriveDocumentUpdatedEvent implements ServerEvent {

	private final DriveDocumentId _documentId;
	
	private final DateTime _documentChangeDate;

	public DriveDocumentUpdatedEvent(final DriveDocumentId documentId, final DateTime documentChangeDate) {
		_documentId = documentId;
		_documentChangeDate = documentChangeDate;
	}

	@Nonnull
	public DriveDocumentId getDocumentId() {
		return _documentId;
	}
	
	@Nonnull
	public DateTime getDocumentChangeDate() {
		return _documentChangeDate;
	}
	
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("documentId", _documentId)
				.add("documentChangeDate", _documentChangeDate)
				.toString();
	}

	/**
	 * Uses getClass instead of instanceof, so an instance of a subclass never equals an instance
	 * of this class, even when both fields match.
	 */
	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		DriveDocumentUpdatedEvent that = (DriveDocumentUpdatedEvent) o;
		return Objects.equals(_documentId, that._documentId) &&
				Objects.equals(_documentChangeDate, that._documentChangeDate);
	}

	@Override
	public int hashCode() {
		return Objects.hash(_documentId, _documentChangeDate);
	}
}
