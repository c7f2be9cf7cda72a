/*
 * Request body to change an e-mail address, deserialised by Jackson through the annotated
 * constructor: newEmailAddress must be present, while password may be absent and is then null.
 */
package de.braretix.profile.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A new e-mail address; the password is needed when the own address is changed.
 */
@ParametersAreNonnullByDefault
public class UpdateEmailAddress {

  private final String _newEmailAddress;
  private final String _password;

  @JsonCreator
  public UpdateEmailAddress(@JsonProperty(value = "newEmailAddress", required = true) final String newEmailAddress,
                            @JsonProperty(value = "password") @Nullable final String password) {
    _newEmailAddress = newEmailAddress;
    _password = password;
  }

  @Nonnull
  public String getNewEmailAddress() {
    return _newEmailAddress;
  }

  /**
   * Null when the JSON body had no password property or an explicit null.
   */
  @CheckForNull
  public String getPassword() {
    return _password;
  }
}
