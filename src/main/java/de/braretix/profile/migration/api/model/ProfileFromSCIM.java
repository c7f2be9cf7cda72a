/*
 * Immutable profile as read from a SCIM request body, built by Jackson through the @JsonCreator
 * constructor, which maps each JSON property to the parameter of the same name. Only externalId
 * and the two honorifics are declared nullable. The getters carry matching @CheckForNull or
 * @Nonnull markers, which document these rules but do not enforce them.
 */
package de.braretix.profile.migration.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ProfileFromSCIM {

  private final String _externalId;

  private final String _firstName;

  private final String _lastName;

  private final String _honorificPrefix;

  private final String _honorificSuffix;

  private final String _email;

  /**
   * A primitive, so under Jackson's default settings a body without "active" yields false rather
   * than null.
   */
  private final boolean _active;

  /**
   * Also called by ProfileForSCIM, which passes its first seven matching arguments.
   */
  @JsonCreator
  public ProfileFromSCIM(
      @Nullable @JsonProperty("externalId") final String externalId,
      @JsonProperty("firstName") final String firstName,
      @JsonProperty("lastName") final String lastName,
      @Nullable @JsonProperty("honorificPrefix") final String honorificPrefix,
      @Nullable @JsonProperty("honorificSuffix") final String honorificSuffix,
      @JsonProperty("email") final String email,
      @JsonProperty("active") final boolean active) {
    _externalId = externalId;
    _firstName = firstName;
    _lastName = lastName;
    _honorificPrefix = honorificPrefix;
    _honorificSuffix = honorificSuffix;
    _email = email;
    _active = active;
  }

  @CheckForNull
  public String getExternalId() {
    return _externalId;
  }

  @Nonnull
  public String getFirstName() {
    return _firstName;
  }

  @Nonnull
  public String getLastName() {
    return _lastName;
  }

  @CheckForNull
  public String getHonorificPrefix() {
    return _honorificPrefix;
  }

  @CheckForNull
  public String getHonorificSuffix() {
    return _honorificSuffix;
  }

  @Nonnull
  public String getEmail() {
    return _email;
  }

  public boolean isActive() {
    return _active;
  }
}
