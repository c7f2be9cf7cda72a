package de.braretix.mail;

import java.nio.charset.Charset;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTimeZone;

/**
 * Renders a template and model into the text and HTML parts of a mail.
 */
public interface EmailRenderService {

	/**
	 * Renders a mail body
	 *
	 * @param templateName
	 *            the template name, e.g. "my_page.ftl"
	 * @param model
	 *            the model to fill the template with
	 * @param locale
	 *            the language to use for translations in the template
	 * @param defaultTimeZone
	 *            the client's timezone
	 * @param templateCharset
	 *            the encoding to be used for the file used as template
	 * @param attachments
	 *            the attachments to be embedded into the mail
	 * @return the rendered mail
	 */
	@ParametersAreNonnullByDefault
	@Nonnull
	public RenderedEmail renderEmail(final String templateName, final Object model, final Locale locale, final DateTimeZone defaultTimeZone, final Charset templateCharset,
			@Nullable final Iterable<? extends EmailAttachment> attachments) throws EmailRenderException;

	/**
	 * Checked exception that only wraps the cause of a rendering failure.
	 */
	public static class EmailRenderException extends Exception {

		private static final long serialVersionUID = 1L;

		/**
		 * The cause must not be null.
		 */
		public EmailRenderException(@Nonnull final Throwable e) {
			super(e);
		}
	}

}
