/*
 * Extends the plain message with an HTML body, so one message carries both a text and an HTML
 * version; subject, text, recipient and mail type stay with the superclass.
 */
package de.braretix.onx.mail.business;

import javax.annotation.Nonnull;

public class MailHtmlMessageBean extends MailMessageBean {

    private final String _html;

    public MailHtmlMessageBean(
            @Nonnull final String subject,
            @Nonnull final String text,
            @Nonnull final String html,
            @Nonnull final String recipient,
            @Nonnull final MailType mailType) {
        super(subject, text, recipient, mailType);
        _html = html;
    }

    @Nonnull
    public String getHtml() {
        return _html;
    }

}
