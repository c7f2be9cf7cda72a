/*
 * One profile record for import, deserialized by Jackson through the @JsonCreator constructor;
 * every property is optional, so each getter may return null and callers must check.
 */
package de.braretix.profile.migration.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ProfileImportModel {

  private final String _externalId;

  /**
   * Values here are strings only, while profileAttributes accepts any JSON value as Object.
   */
  private final Map<String, String> _baseAttributes;

  private final Map<String, Object> _profileAttributes;

  private final List<String> _roles;

  /**
   * A Boolean wrapper rather than boolean, so an absent blockUser (null) stays distinguishable
   * from an explicit false.
   */
  private final Boolean _blockUser;

  @JsonCreator
  public ProfileImportModel(
      @Nullable @JsonProperty("externalId") final String externalId,
      @Nullable @JsonProperty("baseAttributes") final Map<String, String> baseAttributes,
      @Nullable @JsonProperty("profileAttributes") final Map<String, Object> profileAttributes,
      @Nullable @JsonProperty("roles") final List<String> roles,
      @Nullable @JsonProperty("blockUser") final Boolean blockUser) {

    // The maps and list are stored as the references passed in, not copies, so later changes to
    // them show through the getters.
    _externalId = externalId;
    _baseAttributes = baseAttributes;
    _profileAttributes = profileAttributes;
    _roles = roles;
    _blockUser = blockUser;
  }

  @CheckForNull
  public String getExternalId() {
    return _externalId;
  }

  @CheckForNull
  public Map<String, String> getBaseAttributes() {
    return _baseAttributes;
  }

  @CheckForNull
  public Map<String, Object> getProfileAttributes() {
    return _profileAttributes;
  }

  @CheckForNull
  public List<String> getRoles() {
    return _roles;
  }

  @CheckForNull
  public Boolean getBlockUser() {
    return _blockUser;
  }
}
