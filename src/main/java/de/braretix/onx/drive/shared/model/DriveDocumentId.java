package de.braretix.onx.drive.shared.model;

import de.braretix.onx.container.shared.model.ItemIdVisitor;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.model.StringItemId;

import java.util.UUID;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Id for documents of Drive.
 *
 */
@ParametersAreNonnullByDefault
public class DriveDocumentId extends StringItemId {
	public static final String DOCUMENT_ID_PREFIX = "DOCUMENT,";

	private static final long serialVersionUID = 1L;

	/** Default constructor. Do not use it! */
	@Deprecated
	public DriveDocumentId() {
	}

	/** Constructor with a valid document id. */
	public DriveDocumentId(final String id) {
		super(id);
	}

	/** @return a new document id with a random UUID as id */
	@Nonnull
	public static DriveDocumentId random() {
		// The raw UUID is stored without the prefix.
		final String uuid = UUID.randomUUID().toString();
		return new DriveDocumentId(uuid);
	}

	/**
	 * Creates a DriveDocumentId from a documentId string.
	 *
	 * @param documentId
	 *            is the prefixed string version of the id.
	 * @return DriveDocumentId from a documentId string
	 */
	@CheckForNull
	public static DriveDocumentId fromString(final @Nullable String documentId) {
		// Null passes through as null. Any other input must carry the prefix.
		if (documentId == null) {
			return null;
		}

		// The check is case sensitive. "DOCUMENT," alone passes and yields an empty id.
		if (!documentId.startsWith(DOCUMENT_ID_PREFIX)) {
			throw new IllegalArgumentException(documentId + " is in a wrong format");
		}

		final String id = documentId.substring(DOCUMENT_ID_PREFIX.length());

		return new DriveDocumentId(id);
	}

	/**
	 * @return The documentId as prefixed string version.
	 */
	public String toDocumentId() {
		return DOCUMENT_ID_PREFIX + getId();
	}

	@Override
	public ItemType getType() {
		return ItemType.DRIVE_DOCUMENT;
	}

	@Override
	public <T> T accept(final ItemIdVisitor<T> v) {
		return v.visit(this);
	}
}
