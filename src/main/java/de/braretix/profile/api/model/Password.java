/*
 * Carries a password from a JSON body; Jackson fails deserialisation when the password property is
 * missing.
 */
package de.braretix.profile.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class Password {

  private final String _password;

  @JsonCreator
  public Password(@JsonProperty(value = "password", required = true) final String password) {
    _password = password;
  }

  @Nonnull
  public String getPassword() {
    return _password;
  }

  /**
   * Returns fixed text so logging the object never prints the password.
   */
  @Override
  public String toString() {
    return "Password[***]";
  }
}
