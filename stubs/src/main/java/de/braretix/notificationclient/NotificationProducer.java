// Stand-in for the notification client library of the notification service: called members only.
package de.braretix.notificationclient;

import de.braretix.notificationclient.model.Notification;

import javax.annotation.Nonnull;

/**
 * Hands notifications to the notification service.
 */
public interface NotificationProducer {

    /**
     * @throws AssertionError if the notification is malformed (no receivers)
     */
    void dispatchNotification(@Nonnull Notification notification);
}
