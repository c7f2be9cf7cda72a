/*
 * Declares one operation that mails a prepared NotificationMail to the given receiving person.
 */
package de.braretix.onx.mail.business;

import de.braretix.notificationclient.model.NotificationMail;
import de.braretix.onx.person.model.DBPerson;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Sends the digest mail of notifications.
 */
@ParametersAreNonnullByDefault
public interface NotificationMailService {

  void sendNotificationEmail(NotificationMail notificationMail, DBPerson receiver);
}
