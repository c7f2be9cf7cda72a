/*
 * Sends plain, mixed text-and-HTML, or pre-rendered messages, each returning a boolean outcome;
 * only the rendered form takes an optional reply-to.
 */
package de.braretix.onx.mail.business;

import de.braretix.mail.RenderedEmail;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface MailSender {

    boolean sendMail(final MailMessageBean message);

    boolean sendMixedMail(final MailHtmlMessageBean message);

    boolean sendMail(String recipient, String subject, RenderedEmail email, @Nullable String replyTo);

}
