/*
 * Holds the inbound SCIM profile that Jackson builds from a request body through the JsonCreator
 * constructor. The controller copies its fields into a DBPerson on create and replace, storing the
 * honorific prefix and suffix as title and additional title. All fields are final and set only in
 * the constructor, and ProfileForSCIM reuses them for responses.
 */
package de.braretix.profile.migration.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ProfileFromSCIM
{
  private final String _firstName;
  private final String _lastName;
  private final String _honorificPrefix;
  private final String _honorificSuffix;
  /**
   * createOrUpdateUser uses this value to find an existing person, so it decides between creating
   * and replacing.
   */
  private final String _email;
  private final boolean _active;

  /**
   * The JSON property names map one-to-one onto the parameters. Only the two honorifics are
   * declared nullable, and active, being a primitive, can never be null.
   */
  @JsonCreator
  public ProfileFromSCIM(@JsonProperty("firstName") final String firstName,
                         @JsonProperty("lastName") final String lastName,
                         @JsonProperty("honorificPrefix") @Nullable final String honorificPrefix,
                         @JsonProperty("honorificSuffix") @Nullable final String honorificSuffix,
                         @JsonProperty("email") final String email,
                         @JsonProperty("active") final boolean active)
  {
    _firstName = firstName;
    _lastName = lastName;
    _honorificPrefix = honorificPrefix;
    _honorificSuffix = honorificSuffix;
    _email = email;
    _active = active;
  }

  @Nonnull
  public String getFirstName()
  {
    return _firstName;
  }

  @Nonnull
  public String getLastName()
  {
    return _lastName;
  }

  @CheckForNull
  public String getHonorificPrefix()
  {
    return _honorificPrefix;
  }

  @CheckForNull
  public String getHonorificSuffix()
  {
    return _honorificSuffix;
  }

  @Nonnull
  public String getEmail()
  {
    return _email;
  }

  public boolean isActive()
  {
    return _active;
  }
}
