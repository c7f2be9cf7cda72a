/*
 * Backend exception for mail sending that can also carry a list of recipient strings; only the
 * collection constructor fills it, and the others leave it empty.
 */
package de.braretix.onx.mail.business;

import de.braretix.onx.common.business.BackendException;

import java.util.ArrayList;
import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Can be thrown when not all mails can be send. Also represents which mails
 * could not be send.
 */
public class SendMailException extends BackendException {

    private static final long serialVersionUID = 1L;

    public SendMailException() {
        super();
    }

    public SendMailException(@Nullable final String message, @Nullable final Throwable cause) {
        super(message, cause);
    }

    public SendMailException(@Nullable final String message) {
        super(message);
    }

    public SendMailException(@Nullable final Throwable cause) {
        super(cause);
    }

    public SendMailException(@Nullable final Collection<String> recipients) {
        // this() runs the superclass constructor and then the field initializer, so the list
        // exists before addAll runs; a null argument leaves it empty.
        this();
        if (recipients != null) {
            getRecipients()
                    .addAll(recipients);
        }
    }

    @Nonnull
    public Collection<String> getRecipients() {
        return _recipients;
    }

    private final Collection<String> _recipients = new ArrayList<String>();
}
