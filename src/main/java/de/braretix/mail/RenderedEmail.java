package de.braretix.mail;

import com.google.common.collect.ImmutableSet;

import java.nio.charset.Charset;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Represents an email that has been rendered to its textual parts
 *
 */
public final class RenderedEmail {
	/**
	 * Every field is final, so instances cannot change after construction.
	 */
	private final String _textPart;
	private final String _htmlPart;
	private final ImmutableSet<EmailAttachment> _attachments;
	private final Charset _charset;
	private final String _templatePath;

	/**
	 * @param textPart
	 *            the text part of the mail body
	 * @param htmlPart
	 *            the html part of the mail body
	 * @param attachments
	 *            the attachments
	 * @param charset
	 *            the charset for the textPart and htmlPart (parts of the MIME
	 *            message)
	 * @param templatePath
	 *            The path to the template used for rendering
	 */
	@ParametersAreNonnullByDefault
	public RenderedEmail(final String textPart, final String htmlPart, final ImmutableSet<EmailAttachment> attachments, final Charset charset, final String templatePath) {
		_textPart = textPart;
		_htmlPart = htmlPart;
		// Stored as given. Because equality comes from the content id, attachments sharing a
		// content id appear only once in the set.
		_attachments = attachments;
		// One charset applies to both the text and the HTML part.
		_charset = charset;
		_templatePath = templatePath;
	}

	/**
	 * These getters return exactly what the constructor received; nothing here checks for null.
	 */
	@Nonnull
	public String getTextPart() {
		return _textPart;
	}

	@Nonnull
	public String getHtmlPart() {
		return _htmlPart;
	}

	@Nonnull
	public ImmutableSet<EmailAttachment> getAttachments() {
		return _attachments;
	}

	@Nonnull
	public Charset getCharset() {
		return _charset;
	}

	@Nonnull
	public String getTemplatePath() {
		return _templatePath;
	}

}
