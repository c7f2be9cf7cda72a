/*
 * Turns an image referenced from a FreeMarker template into the URL the template prints. The
 * render context taken from the environment picks the EmbedImage mode. Content id registers the
 * image as a mail attachment and returns a cid: URL, base64 data returns a data URL, and external
 * keeps the given URL. The fluent setters supply data, type and URL before buildAndReturnNewUrl is
 * called.
 */
package de.braretix.mail.freemarker;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Charsets;
import com.google.common.io.ByteSource;

import de.braretix.mail.EmailAttachment;
import de.braretix.mail.EmbeddedEmailAttachment;

import freemarker.core.Environment;

import java.io.IOException;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class EmbeddedImageBuilder {

	private static final Logger LOG = LoggerFactory.getLogger(EmbeddedImageBuilder.class);

	private final IMailTemplateRenderContext _context;
	private final String _filename;
	private String _mimeType = null;
	private ByteSource _attachmentData = null;
	private String _externalUrl = null;

	EmbeddedImageBuilder(@Nonnull final Environment environment, @Nonnull final String filename) {
		_context = FreemarkerDirectiveUtils.getContext(environment);
		_filename = filename;
	}

	@Nonnull
	public EmbeddedImageBuilder setContentType(@Nonnull final String mimeType) {
		_mimeType = mimeType;
		return this;
	}

	@Nonnull
	public EmbeddedImageBuilder setAttachmentData(@Nonnull final ByteSource attachmentData) {
		_attachmentData = attachmentData;
		return this;
	}

	@Nonnull
	public EmbeddedImageBuilder setExternalUrl(@Nonnull final String externalUrl) {
		_externalUrl = externalUrl;
		return this;
	}

	@CheckForNull
	public String buildAndReturnNewUrl() throws IOException {
		// Without image data no mode can embed anything, so the external URL is returned, and it
		// may be null.
		if (_attachmentData == null) {
			return _externalUrl;
		}

		final byte[] bytes;
		try {
			// The bytes are read up front so every mode works from the same copy. A read failure
			// falls back to the external URL.
			bytes = _attachmentData.read();
		} catch (final IOException e) {
			LOG.warn("error reading image, returning external url \"" + _externalUrl + "\"", e);
			return _externalUrl;
		}
		return _context.getEmbedImage().accept(new EmbedImage.EmbedImageVisitor<String, IOException>() {
			@Nonnull
			public String getMimeTypeInternal() {
				return _mimeType != null ? _mimeType : guessMimeType(_filename);
			}

			@Override
			public String visitContentId() {
				// The content id comes from the file name through EmbeddedEmailAttachment, and the
				// returned URL is "cid:" plus that id.
				final EmailAttachment attachment = new EmbeddedEmailAttachment(ByteSource.wrap(bytes), _filename, getMimeTypeInternal());
				_context.addAttachment(attachment);
				return "cid:" + attachment.getContentId();
			}

			@Override
			public String visitBase64Data() throws IOException {
				return new StringBuilder().append("data:").append(getMimeTypeInternal()).append(";base64,")
						.append(new String(Base64.encodeBase64(bytes), Charsets.UTF_8)).toString();
			}

			@Override
			public String visitExternal() throws IOException {
				// With no external URL set, this mode embeds the image by content id instead.
				return _externalUrl != null ? _externalUrl : visitContentId();
			}
		});
	}

	@Nonnull
	@VisibleForTesting
	static String guessMimeType(@Nullable final String filename) {
		// Text after the last '?' is cut off as a query, and without '?' the whole name stays. For
		// example, "logo.PNG?x=1" becomes "logo.PNG" and matches image/png, ignoring case. A null
		// name matches nothing and yields application/octet-stream.
		final String filenameWithoutQuery = StringUtils.substringBeforeLast(filename, "?");
		if (StringUtils.endsWithIgnoreCase(filenameWithoutQuery, "jpg") || StringUtils.endsWithIgnoreCase(filenameWithoutQuery, ".jpeg")
				|| StringUtils.endsWithIgnoreCase(filenameWithoutQuery, ".jpe")) {
			return "image/jpeg";
		} else if (StringUtils.endsWithIgnoreCase(filenameWithoutQuery, "gif")) {
			return "image/gif";
		} else if (StringUtils.endsWithIgnoreCase(filenameWithoutQuery, "png")) {
			return "image/png";
		} else {
			return "application/octet-stream";
		}
	}

	@Nonnull
	public static EmbeddedImageBuilder create(@Nonnull final Environment environment, @Nonnull final String filename) {
		return new EmbeddedImageBuilder(environment, filename);
	}
}
