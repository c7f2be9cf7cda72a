/*
 * Immutable holder for the client settings sent in the info response, filled by the controller
 * from platform settings, tracking settings and app availability. Besides the stored values, three
 * getters return constants.
 */
package de.braretix.connect.api.mobileapps.model;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class MobileAppsSettings {
  /**
   * The controller sets this when a conversations app is among the caller's available app configs.
   */
  private final boolean _chatEnabled;
  private final boolean _deviceLockRequired;
  private final boolean _cookieBannerEnabled;
  private final boolean _changeEmailEnabled;
  private final boolean _changePasswordEnabled;
  /**
   * Both strings are marked non-null on their getters, but the constructor stores whatever it is
   * given without checking.
   */
  private final String _platformVersion;
  private final String _termsPath;

  public MobileAppsSettings(final boolean chatEnabled, final boolean deviceLockRequired,
                            final boolean cookieBannerEnabled,
                            final boolean changeEmailEnabled, final boolean changePasswordEnabled,
                            final String platformVersion, final String termsPath) {
    _chatEnabled = chatEnabled;
    _deviceLockRequired = deviceLockRequired;
    _cookieBannerEnabled = cookieBannerEnabled;
    _changeEmailEnabled = changeEmailEnabled;
    _changePasswordEnabled = changePasswordEnabled;
    _platformVersion = platformVersion;
    _termsPath = termsPath;
  }

  public boolean isChatEnabled() {
    return _chatEnabled;
  }

  public boolean isDeviceLockRequired() {
    return _deviceLockRequired;
  }

  public boolean isCookieBannerEnabled() {
    return _cookieBannerEnabled;
  }

  public boolean isChangeEmailEnabled() {
    return _changeEmailEnabled;
  }

  public boolean isChangePasswordEnabled() {
    return _changePasswordEnabled;
  }

  /**
   * Returns true on every call with no field or constructor argument behind it; the two getters
   * below behave the same way.
   */
  public boolean isMobileGatewayEnabled() {
    return true;
  }

  public boolean isSocialPushApiEnabled() {
    return true;
  }

  public boolean isNavigateToUrlAvailable() {
    return true;
  }

  @Nonnull
  public String getPlatformVersion() {
    return _platformVersion;
  }

  @Nonnull
  public String getTermsPath() {
    return _termsPath;
  }
}
