package de.braretix.profile.api.model;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * What the caller may do with the TOTP devices of a profile, and how many it has.
 */
@ParametersAreNonnullByDefault
public class MFASettings {

  private final boolean _mayDelete;
  private final boolean _maySetup;
  private final int _deviceCount;

  public MFASettings(final boolean mayDelete, final boolean maySetup, final int deviceCount) {
    _mayDelete = mayDelete;
    _maySetup = maySetup;
    _deviceCount = deviceCount;
  }

  public boolean isMayDelete() {
    return _mayDelete;
  }

  public boolean isMaySetup() {
    return _maySetup;
  }

  public int getDeviceCount() {
    return _deviceCount;
  }
}
