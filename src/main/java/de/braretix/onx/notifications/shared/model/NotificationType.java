/*
 * Lists the kinds of notification the system distinguishes, five in all.
 */
package de.braretix.onx.notifications.shared.model;

public enum NotificationType {
  INVITATION_NOTIFICATION,
  REMOVED_FROM_CONVERSATION,
  DELETED_CONVERSATION,
  ADDED_TO_SHARE,
  REQUESTED_SHARE_ACCESS,
}
