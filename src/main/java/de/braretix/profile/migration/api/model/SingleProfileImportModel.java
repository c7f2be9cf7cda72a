/*
 * Request body for importing one profile, deserialized by Jackson through the @JsonCreator
 * constructor. It holds the ProfileImportModel itself plus the flags termsAccepted,
 * replaceExistingRoles, sendMailToNewUser, activateNewUser and reimportDeletedUser, an import mode
 * and group memberships to add or remove. Only profile is expected to be non-null. Every option
 * may be absent, and the class applies no defaults, leaving that to whoever reads the getters.
 */
package de.braretix.profile.migration.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.braretix.onx.migration.business.impl.PersonImportServiceImpl.PersonImportMode;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class SingleProfileImportModel {

  private final ProfileImportModel _profile;

  /**
   * The option flags use Boolean rather than boolean, so null marks an option the request did not
   * set, distinct from false.
   */
  private final Boolean _termsAccepted;

  private final Boolean _replaceExistingRoles;

  private final Boolean _sendMailToNewUser;

  private final Boolean _activateNewUser;

  private final Boolean _reimportDeletedUser;

  /**
   * An enum declared in PersonImportServiceImpl; under default settings Jackson reads it from the
   * JSON by constant name.
   */
  private final PersonImportMode _importMode;

  /**
   * Group membership changes arrive as two separate lists; both are stored as passed, without
   * copying, and either may be null.
   */
  private final List<String> _addedUserGroupMemberships;

  private final List<String> _removedUserGroupMemberships;

  @JsonCreator
  public SingleProfileImportModel(
      @JsonProperty("profile") final ProfileImportModel profile,
      @Nullable @JsonProperty("termsAccepted") final Boolean termsAccepted,
      @Nullable @JsonProperty("replaceExistingRoles") final Boolean replaceExistingRoles,
      @Nullable @JsonProperty("sendMailToNewUser") final Boolean sendMailToNewUser,
      @Nullable @JsonProperty("activateNewUser") final Boolean activateNewUser,
      @Nullable @JsonProperty("reimportDeletedUser") final Boolean reimportDeletedUser,
      @Nullable @JsonProperty("importMode") final PersonImportMode importMode,
      @Nullable
          @JsonProperty("addedUserGroupMemberships")
          final List<String> addedUserGroupMemberships,
      @Nullable
          @JsonProperty("removedUserGroupMemberships")
          final List<String> removedUserGroupMemberships) {

    // Fields are assigned in a different order from the parameters; each assignment is
    // independent, so the order has no effect.
    _profile = profile;
    _termsAccepted = termsAccepted;
    _replaceExistingRoles = replaceExistingRoles;
    _sendMailToNewUser = sendMailToNewUser;
    _importMode = importMode;
    _activateNewUser = activateNewUser;
    _reimportDeletedUser = reimportDeletedUser;
    _addedUserGroupMemberships = addedUserGroupMemberships;
    _removedUserGroupMemberships = removedUserGroupMemberships;
  }

  @Nonnull
  public ProfileImportModel getProfile() {
    return _profile;
  }

  @CheckForNull
  public Boolean getTermsAccepted() {
    return _termsAccepted;
  }

  @CheckForNull
  public Boolean getReplaceExistingRoles() {
    return _replaceExistingRoles;
  }

  @CheckForNull
  public Boolean getSendMailToNewUser() {
    return _sendMailToNewUser;
  }

  @CheckForNull
  public PersonImportMode getImportMode() {
    return _importMode;
  }

  @CheckForNull
  public Boolean getActivateNewUser() {
    return _activateNewUser;
  }

  @CheckForNull
  public Boolean getReimportDeletedUser() {
    return _reimportDeletedUser;
  }

  @CheckForNull
  public List<String> getAddedUserGroupMemberships() {
    return _addedUserGroupMemberships;
  }

  @CheckForNull
  public List<String> getRemovedUserGroupMemberships() {
    return _removedUserGroupMemberships;
  }
}
