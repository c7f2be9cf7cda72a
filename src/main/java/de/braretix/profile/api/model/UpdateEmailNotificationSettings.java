/*
 * Request body setting the two unread e-mail flags of a profile. Both properties are required, so
 * Jackson rejects a body lacking either instead of defaulting it to false.
 */
package de.braretix.profile.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class UpdateEmailNotificationSettings {

  private final boolean _unreadNotificationEmailEnabled;
  private final boolean _unreadChatMessagesEmailEnabled;

  /**
   * Parameter order is notification flag then chat flag, the reverse of the
   * EmailNotificationSettings constructor; JSON matches by name, but direct Java calls must mind
   * the order.
   */
  @JsonCreator
  public UpdateEmailNotificationSettings(
      @JsonProperty(value = "unreadNotificationEmailEnabled", required = true) final boolean unreadNotificationEmailEnabled,
      @JsonProperty(value = "unreadChatMessagesEmailEnabled", required = true) final boolean unreadChatMessagesEmailEnabled) {
    _unreadNotificationEmailEnabled = unreadNotificationEmailEnabled;
    _unreadChatMessagesEmailEnabled = unreadChatMessagesEmailEnabled;
  }

  public boolean isUnreadNotificationEmailEnabled() {
    return _unreadNotificationEmailEnabled;
  }

  public boolean isUnreadChatMessagesEmailEnabled() {
    return _unreadChatMessagesEmailEnabled;
  }
}
