/*
 * Immutable carrier of a user's name parts, email, password and activation URL. Every getter turns
 * a null field into an empty string through Strings.nullToEmpty, so callers never see null, while
 * toString prints the raw fields and masks the password.
 */
package de.braretix.onx.migration.shared.server.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;

public class UserData {

  private final String _fullName;
  private final String _firstName;
  private final String _lastName;
  private final String _prefix;
  private final String _suffix;
  private final String _email;
  private final String _password;
  private final String _activationUrl;

  /**
   * All arguments are strings, so their positional order matters: fullName, firstName, lastName,
   * prefix, suffix, email, password, activationUrl; any of them may be null.
   */
  public UserData(String fullName,
                  String firstName,
                  String lastName,
                  String prefix,
                  String suffix,
                  String email,
                  String password,
                  String activationUrl) {
    _fullName = fullName;
    _firstName = firstName;
    _lastName = lastName;
    _prefix = prefix;
    _suffix = suffix;
    _email = email;
    _password = password;
    _activationUrl = activationUrl;
  }

  public String getFullName() {
    return Strings.nullToEmpty(_fullName);
  }

  public String getFirstName() {
    return Strings.nullToEmpty(_firstName);
  }

  public String getLastName() {
    return Strings.nullToEmpty(_lastName);
  }

  public String getPrefix() {
    return Strings.nullToEmpty(_prefix);
  }

  public String getSuffix() {
    return Strings.nullToEmpty(_suffix);
  }

  public String getEmail() {
    return Strings.nullToEmpty(_email);
  }

  public String getPassword() {
    return Strings.nullToEmpty(_password);
  }

  public String getActivationUrl() {
    return Strings.nullToEmpty(_activationUrl);
  }

  /**
   * Unlike the getters, shows null fields as null, so logs can tell a missing value from an empty
   * one; the password is always replaced by asterisks.
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
                      .add("fullName", _fullName)
                      .add("firstName", _firstName)
                      .add("lastName", _lastName)
                      .add("prefix", _prefix)
                      .add("suffix", _suffix)
                      .add("email", _email)
                      .add("password", "********")
                      .add("activationUrl", _activationUrl)
                      .toString();
  }
}
