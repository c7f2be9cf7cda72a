/*
 * Base for email attachments that holds the data, file name and content type, and leaves the
 * content id to subclasses. equals and hashCode are final and rely on the content id alone, so two
 * attachments with equal ids count as equal whatever their data.
 */
package de.braretix.mail;

import com.google.common.base.Objects;
import com.google.common.io.ByteSource;

import javax.annotation.Nonnull;

import org.apache.commons.io.FilenameUtils;

public abstract class AbstractAttachment implements EmailAttachment {
	private final String _fileName;
	private final String _contentType;
	private final ByteSource _attachmentData;

	protected AbstractAttachment(@Nonnull final ByteSource attachmentData, @Nonnull final String fileName, @Nonnull final String contentType) {
		_attachmentData = attachmentData;
		_contentType = contentType;
		_fileName = fileName;
	}

	@Override
	public ByteSource getAttachmentData() {
		return _attachmentData;
	}

	@Override
	public String getContentType() {
		return _contentType;
	}

	@Override
	public String getFileName() {
		// Path parts are dropped and '?' is replaced, e.g. "img/logo.png?v=2" with content id
		// "abc" gives "abc_logo.png_v=2".
		final String basename = FilenameUtils.getName(_fileName).replace('?', '_');
		final String contentId = this.getContentId();
		return contentId != null ? contentId + "_" + basename : basename;
	}

	@Override
	public final boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof EmailAttachment)) {
			return false;
		}
		EmailAttachment other = (EmailAttachment) obj;
		String ocid = other.getContentId();
		String contentId = getContentId();
		// A null id on either side makes different instances unequal.
		return contentId != null && ocid != null && contentId.equals(ocid);
	}

	@Override
	public final int hashCode() {
		return Objects.hashCode(this.getContentId());
	}
}
