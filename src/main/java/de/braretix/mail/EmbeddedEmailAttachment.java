package de.braretix.mail;

import com.google.common.io.ByteSource;

import de.braretix.onx.util.server.MD5Util;

import javax.annotation.Nonnull;

/**
 * An attachment embedded into an email, identified by a content id derived
 * from its file name.
 */
public class EmbeddedEmailAttachment extends AbstractAttachment {

	private final String _contentId;

	/**
	 *
	 * @param attachmentData the ByteSource containing the contents of the attachment.
	 * @param fileName the filename of the attachment. Will be normalized to remove everything besides the actual name.
	 * @param contentType the content type of the attachment
	 */
	public EmbeddedEmailAttachment(@Nonnull final ByteSource attachmentData, @Nonnull final String fileName, @Nonnull final String contentType) {
		super(attachmentData,fileName,contentType);
		// Hashed from the file name as given, directories included, so the same file name always
		// gives the same content id.
		_contentId = MD5Util.getHexHash(fileName);
	}

	@Override
	@Nonnull
	public String getContentId() {
		return _contentId;
	}


}
