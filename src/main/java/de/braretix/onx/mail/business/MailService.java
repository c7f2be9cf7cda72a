/*
 * Sends mails built from a DefaultMailModel either through sendEmail or at once through
 * sendEmailImmediately, which reports a boolean, and decodes one-click unsubscribe tokens into a
 * string and a notification kind, possibly returning null.
 */
package de.braretix.onx.mail.business;

import de.braretix.onx.mail.business.model.DefaultMailModel;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.data.util.Pair;

@ParametersAreNonnullByDefault
public interface MailService {

    String NAME = "mailService";

    void sendEmail(DefaultMailModel mailModel);

    boolean sendEmailImmediately(DefaultMailModel mailModel);

    @CheckForNull
    Pair<String, MailNotificationType> decodeOneClickUnsubscribeToken(String oneClickUnsubscribeToken);

    enum MailNotificationType {
        CHATS,
        NOTIFICATIONS
    }
}
