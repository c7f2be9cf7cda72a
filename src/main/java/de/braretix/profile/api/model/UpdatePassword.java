/*
 * Request body for a password change: Jackson requires newPassword and leaves oldPassword null
 * when it is missing.
 */
package de.braretix.profile.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A new password; the old one is needed when the own password is changed.
 */
@ParametersAreNonnullByDefault
public class UpdatePassword {

  private final String _newPassword;
  private final String _oldPassword;

  @JsonCreator
  public UpdatePassword(@JsonProperty(value = "newPassword", required = true) final String newPassword,
                        @JsonProperty(value = "oldPassword") @Nullable final String oldPassword) {
    _newPassword = newPassword;
    _oldPassword = oldPassword;
  }

  @Nonnull
  public String getNewPassword() {
    return _newPassword;
  }

  /**
   * Null when the JSON body has no oldPassword; unlike Password, this class has no masking
   * toString, so the default Object form is printed.
   */
  @CheckForNull
  public String getOldPassword() {
    return _oldPassword;
  }
}
