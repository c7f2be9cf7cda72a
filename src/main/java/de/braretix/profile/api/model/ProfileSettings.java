/*
 * Immutable answer to whether the current user may start a chat; it holds one flag set at
 * construction and read back through isAllowedToStartChat.
 */
package de.braretix.profile.api.model;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Profile related settings of the current user.
 */
@ParametersAreNonnullByDefault
public class ProfileSettings {

  private final boolean _allowedToStartChat;

  public ProfileSettings(final boolean allowedToStartChat) {
    _allowedToStartChat = allowedToStartChat;
  }

  public boolean isAllowedToStartChat() {
    return _allowedToStartChat;
  }
}
