// Stand-in for the notification client library of the notification service: called members only.
package de.braretix.notificationclient.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * The notifications that the notification service wants mailed to one receiver.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class NotificationMail {

    private final String _receiverId;
    private final ImmutableList<NotificationMailItem> _notifications;
    private final int _additionalNotificationCount;

    @JsonCreator
    public NotificationMail(@JsonProperty("receiverId") final String receiverId,
            @JsonProperty("notifications") final List<NotificationMailItem> notifications,
            @JsonProperty("additionalNotificationCount") final int additionalNotificationCount) {
        _receiverId = receiverId;
        _notifications = notifications == null ? ImmutableList.of() : ImmutableList.copyOf(notifications);
        _additionalNotificationCount = additionalNotificationCount;
    }

    public String getReceiverId() {
        return _receiverId;
    }

    @Nonnull
    public List<NotificationMailItem> getNotifications() {
        return _notifications;
    }

    public int getAdditionalNotificationCount() {
        return _additionalNotificationCount;
    }
}
