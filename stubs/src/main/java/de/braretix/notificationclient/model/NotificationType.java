// Stand-in for the notification client library of the notification service: called members only.
package de.braretix.notificationclient.model;

/**
 * The kinds of notifications.
 */
public enum NotificationType {
    PERSON_REGISTERED,
    PERSON_HAS_BIRTHDAY,
    DRIVE_SHARE_ACCESS_REQUEST,
    DRIVE_SHARE_ACCESS_GRANT,
    REMOVED_FROM_CONVERSATION,
    CONVERSATION_DELETED,
    COMMENT_ON_DRIVE_SUBSCRIPTION,
    POSTING_ON_SUBSCRIPTION,
    POSTING_WITH_MENTION,
    OTHER
}
