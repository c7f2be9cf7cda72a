/*
 * Immutable read model of a profile's notification e-mail options: a visibility flag, two enable
 * flags for unread notification and unread chat e-mails, and two schedule strings that may be
 * null.
 */
package de.braretix.profile.api.model;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Whether e-mails about unread notifications and chat messages are sent, and when.
 */
@ParametersAreNonnullByDefault
public class EmailNotificationSettings {

  private final boolean _visible;
  private final boolean _unreadChatMessagesEmailEnabled;
  private final boolean _unreadNotificationEmailEnabled;
  private final String _notificationMailCron;
  private final String _chatMailCron;

  /**
   * Takes the chat flag before the notification flag, but the notification schedule before the
   * chat schedule; swapping two arguments of the same type still compiles, so callers must mind
   * the order.
   */
  public EmailNotificationSettings(final boolean visible,
                                   final boolean unreadChatMessagesEmailEnabled,
                                   final boolean unreadNotificationEmailEnabled,
                                   @Nullable final String notificationMailCron,
                                   @Nullable final String chatMailCron) {
    _visible = visible;
    _unreadChatMessagesEmailEnabled = unreadChatMessagesEmailEnabled;
    _unreadNotificationEmailEnabled = unreadNotificationEmailEnabled;
    _notificationMailCron = notificationMailCron;
    _chatMailCron = chatMailCron;
  }

  public boolean isVisible() {
    return _visible;
  }

  public boolean isUnreadChatMessagesEmailEnabled() {
    return _unreadChatMessagesEmailEnabled;
  }

  public boolean isUnreadNotificationEmailEnabled() {
    return _unreadNotificationEmailEnabled;
  }

  /**
   * Null when no notification schedule is set; the string is passed through without any parsing or
   * check here.
   */
  @CheckForNull
  public String getNotificationMailCron() {
    return _notificationMailCron;
  }

  @CheckForNull
  public String getChatMailCron() {
    return _chatMailCron;
  }
}
