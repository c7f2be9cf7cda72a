package de.braretix.profile.api.model;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Whether the profile is logged in on at least one mobile device.
 */
@ParametersAreNonnullByDefault
public class MobileSettings {

  private final boolean _loggedIn;

  public MobileSettings(final boolean loggedIn) {
    _loggedIn = loggedIn;
  }

  public boolean isLoggedIn() {
    return _loggedIn;
  }
}
