/*
 * Groups the four account setting parts of a profile, e-mail notifications, e-mail address, mobile
 * login and TOTP devices, into one immutable value whose getters return the parts as given.
 */
package de.braretix.profile.api.model;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The account related settings of one profile.
 */
@ParametersAreNonnullByDefault
public class AccountSettings {

  private final EmailNotificationSettings _emailNotificationSettings;
  private final EmailSettings _emailSettings;
  private final MobileSettings _mobileSettings;
  private final MFASettings _mfaSettings;

  public AccountSettings(final EmailNotificationSettings emailNotificationSettings,
                         final EmailSettings emailSettings,
                         final MobileSettings mobileSettings,
                         final MFASettings mfaSettings) {
    _emailNotificationSettings = emailNotificationSettings;
    _emailSettings = emailSettings;
    _mobileSettings = mobileSettings;
    _mfaSettings = mfaSettings;
  }

  @Nonnull
  public EmailNotificationSettings getEmailNotificationSettings() {
    return _emailNotificationSettings;
  }

  @Nonnull
  public EmailSettings getEmailSettings() {
    return _emailSettings;
  }

  @Nonnull
  public MobileSettings getMobileSettings() {
    return _mobileSettings;
  }

  @Nonnull
  public MFASettings getMfaSettings() {
    return _mfaSettings;
  }
}
