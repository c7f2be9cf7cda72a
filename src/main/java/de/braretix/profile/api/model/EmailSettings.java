/*
 * Wraps a profile's e-mail address, which may be null when none is set; getEmail returns it
 * unchanged.
 */
package de.braretix.profile.api.model;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class EmailSettings {

  private final String _email;

  public EmailSettings(@Nullable final String email) {
    _email = email;
  }

  @CheckForNull
  public String getEmail() {
    return _email;
  }
}
