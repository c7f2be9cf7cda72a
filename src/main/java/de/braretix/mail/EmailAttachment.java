package de.braretix.mail;

import com.google.common.io.ByteSource;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * An attachment of a rendered email.
 */
public interface EmailAttachment {

	@Nonnull
	ByteSource getAttachmentData();

	@Nonnull
	String getContentType();

	@Nonnull
	String getFileName();

	/**
	 * The content id by which the mail body references the attachment, null if it is not embedded.
	 */
	@CheckForNull
	String getContentId();
}
