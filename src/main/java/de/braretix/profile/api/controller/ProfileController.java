/*
 * Spring REST controller that serves profile reads and edits under /profile/api/v1, turning
 * service-layer profile objects into API models and back through the FROM_BUSINESS_MODEL and
 * TO_BUSINESS_MODEL function constants. Every endpoint passes the caller's authorization context
 * to ProfileService, PersonService or PersonSettingService, except the settings endpoint, which
 * gives it only to ProfileService. Four edit endpoints (image upload, image delete, roles, name)
 * end by calling getProfileData, so their response is the stored profile after the change and goes
 * through the same read checks as a plain GET. The controller keeps no state of its own beyond the
 * injected services and Settings.
 */
package de.braretix.profile.api.controller;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.base.Preconditions;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.authorization.business.ProfileReadRole;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.common.shared.model.ValidatableException;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.PersonSettingService;
import de.braretix.onx.person.shared.model.NameSettings;
import de.braretix.onx.profile.business.ProfileService;
import de.braretix.onx.profile.model.ProfileValidationException;
import de.braretix.onx.translation.model.TranslationLanguage;
import de.braretix.profile.api.exception.ResourceNotFoundException;
import de.braretix.profile.api.model.Birthday;
import de.braretix.profile.api.model.Profile;
import de.braretix.profile.api.model.ProfileAttributeBlock;
import de.braretix.profile.api.model.ProfileAttributes;
import de.braretix.profile.api.model.ProfileName;
import de.braretix.profile.api.model.ProfilePersonalData;
import de.braretix.profile.api.model.ProfileRoles;
import de.braretix.profile.api.model.ProfileSection;
import de.braretix.profile.api.model.ProfileSettings;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.io.IOException;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@ParametersAreNonnullByDefault
@RequestMapping(path = "/profile/api/v1")
@Tag(name = "Profile")
public class ProfileController {

    /**
     * Pseudo-action name added to a profile's allowed actions when the profile reports that its
     * roles may be edited; it is not taken from the profile's own action list.
     */
    private static final String PROFILE_EDIT_ROLES = "PROFILE_EDIT_ROLES";
    /**
     * Pseudo-action name added to the allowed actions whenever at least one field of
     * EDITABLE_HEADER_FIELDS is not hidden by the settings.
     */
    private static final String PROFILE_EDIT_HEADER_FIELDS = "PROFILE_EDIT_HEADER_FIELDS";
    /**
     * The four name-header fields; only when Settings hides all four is PROFILE_EDIT_HEADER_FIELDS
     * withheld. Example: hidden fields {person.title} leaves three visible, so the action is still
     * granted.
     */
    private static final ImmutableSet<String> EDITABLE_HEADER_FIELDS = ImmutableSet
            .of("person.title", "person.firstname", "person.lastname", "person.additionalTitle");
    /**
     * Injected collaborators: ProfileService handles profile data, PersonService handles account
     * lifecycle and language, PersonSettingService handles per-user settings, and Settings
     * supplies the hidden person fields.
     */
    private final ProfileService _profileService;
    private final PersonService _personService;
    private final PersonSettingService _personSettingService;
    private final Settings _settings;

    /**
     * Constructor injection keeps all four collaborators final, so they are set before any request
     * reaches the controller.
     */
    @Autowired
    public ProfileController(final ProfileService profileService, final PersonService personService, final PersonSettingService personSettingService, final Settings settings) {
        _profileService = profileService;
        _personService = personService;
        _personSettingService = personSettingService;
        _settings = settings;
    }

    /**
     * Loads one profile and builds the API model, adding the two pseudo-actions computed here to
     * the actions the service reports. Also used as the response of several edit endpoints.
     */
    @Nonnull
    @RequestMapping(method = RequestMethod.GET, path = "/{profileId}", produces = MediaType.APPLICATION_JSON_VALUE)
    @Operation(description = "get data of one profile")
    public Profile getProfileData(@PathVariable(value = "profileId") final ProfileId profileId,
                                  @AuthorizedContext final AuthorizationContext authContext)
            throws ResourceNotFoundException {
        // The service lookup already receives the auth context; a null result is reported as 404
        // before any permission check.
        final de.braretix.onx.profile.model.Profile profile = _profileService.getProfileById(profileId, authContext);
        if (profile == null) {
            throw new ResourceNotFoundException("Profile with ID " + profileId + " not found.");
        }
        // Without the read role the outcome depends on deletion: a deleted profile gives the same
        // 404 as an unknown ID, while an existing one gives PermissionDeniedException.
        if (!authContext.may(ProfileReadRole.of(profileId))) {
            if (profile.isDeleted()) {
                throw new ResourceNotFoundException("Profile with ID " + profileId + " not found.");

            } else {
                throw new PermissionDeniedException();
            }

        }
        // Action objects are reduced to their names so they can be merged with the string
        // pseudo-actions. Example: service actions [EDIT], roles editable, only person.title
        // hidden gives {EDIT, PROFILE_EDIT_ROLES, PROFILE_EDIT_HEADER_FIELDS}.
        FluentIterable<String> allowedActionsIter = FluentIterable.from(profile.getAllowedActions())
                .transform(action -> action.getName());
        if (profile.isEditRolesAllowed()) {
            allowedActionsIter = allowedActionsIter.append(PROFILE_EDIT_ROLES);
        }
        // containsAll is true only when every one of the four header fields is in the hidden set.
        if (!_settings.getHiddenPersonFields().containsAll(EDITABLE_HEADER_FIELDS)) {
            allowedActionsIter = allowedActionsIter.append(PROFILE_EDIT_HEADER_FIELDS);
        }
        // toSet builds an ImmutableSet, so a name that occurs twice appears once, and the
        // first-seen order is kept.
        final ImmutableSet<String> allowedActions = allowedActionsIter.toSet();
        // Roles are exposed only by name, through Role.TO_NAME, as an immutable set.
        final ImmutableSet<String> roles = FluentIterable.from(profile.getRoles()).transform(Role.TO_NAME).toSet();
        // The API Profile constructor takes its arguments by position, so the order here must
        // match the constructor's parameter order exactly. Attributes and birthday are converted
        // with their FROM_BUSINESS_MODEL functions.
        return new Profile(profile.getId(), profile.getFullName(), profile.getTitle(), profile.getFirstName(), profile.getLastName(), profile.getAdditionalTitle(),
                profile.getImageUrl(), roles, profile.isActive(), profile.isBlocked(),
                profile.isDeleted(), profile.isVisible(), allowedActions, ProfileAttributes.FROM_BUSINESS_MODEL
                .apply(profile.getProfileAttributes()), profile.isUsesDefaultImage(), Birthday.FROM_BUSINESS_MODEL.apply(profile.getBirthday()),
                profile.getBirthdayVisibility(), profile.getTimezone()
        );
    }

    /**
     * A null section from the service is turned into ResourceNotFoundException naming the section;
     * otherwise the business section is converted to the API model.
     */
    @CheckForNull
    @RequestMapping(method = RequestMethod.GET, path = "/{profileId}/attributes/{sectionName}", produces = MediaType.APPLICATION_JSON_VALUE)
    @Operation(description = "Return the section with the given name")
    public ProfileSection getProfileSection(@PathVariable(value = "profileId") final ProfileId profileId,
                                            @PathVariable(value = "sectionName") final String sectionName,
                                            @AuthorizedContext final AuthorizationContext authContext)
            throws ResourceNotFoundException {
        final de.braretix.onx.profile.model.ProfileSection profileSection = _profileService
                .getProfileSection(profileId, sectionName, authContext);
        if (profileSection == null) {
            throw new ResourceNotFoundException("Section '" + sectionName + "' not found.");
        }
        return ProfileSection.FROM_BUSINESS_MODEL.apply(profileSection);
    }

    /**
     * Create and update both call saveProfileAttributeBlock; the only difference between the two
     * endpoints is the order-index check. A block posted here must not carry an order index, while
     * the PUT endpoint requires one.
     */
    @CheckForNull
    @RequestMapping(method = RequestMethod.POST, path = "/{profileId}/attributes/{sectionName}", produces = MediaType.APPLICATION_JSON_VALUE)
    @Operation(description = "create a profile section attribute block for the given profile into the given section")
    public ProfileAttributeBlock createProfileAttributeBlock(@PathVariable(value = "profileId") final ProfileId profileId,
                                                             @PathVariable(value = "sectionName") final String sectionName,
                                                             @RequestBody final ProfileAttributeBlock block, @AuthorizedContext final AuthorizationContext authContext)
            throws ResourceNotFoundException, ProfileValidationException {
        // A missing body is rejected as IllegalArgumentException before the order index is
        // checked.
        if (block == null) {
            throw new IllegalArgumentException("Profile attribute block required!");
        }
        if (block.getOrderIndex() != null) {
            throw new IllegalArgumentException(
                    "Only profile attribute block without existing order index can be created!");
        }
        // checkNotNull throws NullPointerException if conversion to the business model yields
        // null, before the service is called. The saved block returned by the service is converted
        // back for the response.
        return ProfileAttributeBlock.FROM_BUSINESS_MODEL.apply(_profileService.saveProfileAttributeBlock(profileId, sectionName,
                Preconditions.checkNotNull(
                        ProfileAttributeBlock.TO_BUSINESS_MODEL.apply(block)),
                authContext));
    }

    /**
     * Same flow as createProfileAttributeBlock, but the block must already carry the order index
     * that identifies it within the section.
     */
    @CheckForNull
    @RequestMapping(method = RequestMethod.PUT, path = "/{profileId}/attributes/{sectionName}", produces = MediaType.APPLICATION_JSON_VALUE)
    @Operation(description = "update a profile section attribute block for the given profile into the given section")
    public ProfileAttributeBlock updateProfileAttributeBlock(@PathVariable(value = "profileId") final ProfileId profileId,
                                                             @PathVariable(value = "sectionName") final String sectionName,
                                                             @RequestBody final ProfileAttributeBlock block, @AuthorizedContext final AuthorizationContext authContext)
            throws ResourceNotFoundException, ProfileValidationException {
        if (block == null) {
            throw new IllegalArgumentException("Profile attribute block required!");
        }
        // A null index is rejected here, so a block without one cannot be sent through the PUT
        // endpoint.
        if (block.getOrderIndex() == null) {
            throw new IllegalArgumentException(
                    "Only profile attribute block with existing order index can be updated!");
        }
        return ProfileAttributeBlock.FROM_BUSINESS_MODEL.apply(_profileService.saveProfileAttributeBlock(profileId, sectionName,
                Preconditions.checkNotNull(
                        ProfileAttributeBlock.TO_BUSINESS_MODEL.apply(block)),
                authContext));
    }

    /**
     * Removes the block addressed by its order index within the section; the service method
     * receives the auth context and the visibility and writability restrictions named in its call.
     * Nothing is returned.
     */
    @RequestMapping(method = RequestMethod.DELETE, path = "/{profileId}/attributes/{sectionName}/{blockOrderIndex}", produces = MediaType.APPLICATION_JSON_VALUE)
    @Operation(description = "delete a profile section attribute block for the given profile. Only visible attributes for the current user will be deleted.")
    public void deleteProfileAttributeBlock(@PathVariable(value = "profileId") final ProfileId profileId,
                                            @PathVariable(value = "sectionName") final String sectionName,
                                            @PathVariable(value = "blockOrderIndex") final int blockOrderIndex, @AuthorizedContext final AuthorizationContext authContext) {
        _profileService.deleteVisibleAndWritableProfileBlockAttributes(profileId, sectionName, blockOrderIndex, authContext);
    }

    /**
     * Stores the uploaded multipart file as the profile image and returns the reloaded profile.
     * Because the reload runs getProfileData, a caller without read permission gets an exception
     * even after the save has succeeded.
     */
    @Nonnull
    @RequestMapping(value = "/{profileId}/image", method = RequestMethod.POST, headers = "content-type=multipart/*", produces = MediaType.APPLICATION_JSON_VALUE)
    @Operation(description = "Save the given profile image for the specified profile.")
    public Profile uploadProfileImage(
            @PathVariable(value = "profileId") final ProfileId profileId,
            @RequestParam(required = true, value = "image") final MultipartFile image,
            @AuthorizedContext final AuthorizationContext authContext) {
        // Checked IOException from the storage call is wrapped in ServiceException, so the method
        // declares no checked exceptions.
        try {
            _profileService.saveProfileImage(profileId, image, authContext);
        } catch (IOException e) {
            throw new ServiceException("Failed to save the profile image", e);
        }
        return getProfileData(profileId, authContext);
    }

    @Nonnull
    @RequestMapping(value = "/{profileId}/image", method = RequestMethod.DELETE, produces = MediaType.APPLICATION_JSON_VALUE)
    @Operation(description = "Delete the profile image for the specified profile.")
    public Profile deleteProfileImage(@PathVariable(value = "profileId") final ProfileId profileId,
                                      @AuthorizedContext final AuthorizationContext authContext) {
        // IOException and ValidatableException from the delete are both wrapped in the same
        // ServiceException.
        try {
            _profileService.deleteProfileImage(profileId, authContext);
        } catch (IOException | ValidatableException e) {
            throw new ServiceException("Failed to delete the profile image", e);
        }
        return getProfileData(profileId, authContext);
    }

    @Nonnull
    @RequestMapping(value = "/{profileId}/roles", method = RequestMethod.PUT, produces = MediaType.APPLICATION_JSON_VALUE)
    @Operation(description = "Updates the roles for the specified profile.")
    public Profile updateProfileRoles(@PathVariable(value = "profileId") final ProfileId profileId,
                                      @RequestBody final ProfileRoles profileRoles,
                                      @AuthorizedContext final AuthorizationContext authContext) {
        // Each role name is mapped through PersonRole.valueOf and collected into an ImmutableSet,
        // so a name sent twice becomes one entry. The whole set is passed to savePersonRoles.
        _profileService.savePersonRoles(profileId, profileRoles.getRoles().stream().map(roleName -> PersonRole.valueOf(roleName)).collect(ImmutableSet.toImmutableSet()), authContext);
        return getProfileData(profileId, authContext);
    }

    @Nonnull
    @RequestMapping(method = RequestMethod.PUT, path = "/{profileId}/name", produces = MediaType.APPLICATION_JSON_VALUE)
    @Operation(description = "update title and name of a profile")
    public Profile updateProfileName(@PathVariable(value = "profileId") final ProfileId profileId,
                                     @RequestBody final ProfileName profile, @AuthorizedContext final AuthorizationContext authContext)
            throws ResourceNotFoundException, ValidatableException {
        // Anonymous NameSettings adapter over the request body. Each getter reads the body field
        // at call time, bridging the differing method names, for example getLastname on the body
        // to getLastName here.
        _profileService.updateProfileNameSettings(profileId, new NameSettings() {

            @Override
            public String getLastName() {
                return profile.getLastname();
            }

            @Override
            public String getTitle() {
                return profile.getTitle();
            }

            @Override
            public String getFirstName() {
                return profile.getFirstname();
            }

            @Override
            public String getAdditionalTitle() {
                return profile.getAdditionalTitle();
            }

        }, authContext);
        return getProfileData(profileId, authContext);
    }

    @Nonnull
    @RequestMapping(method = RequestMethod.GET, path = "/settings", produces = MediaType.APPLICATION_JSON_VALUE)
    @Operation(description = "retrieve profile related settings")
    public ProfileSettings getProfileSettings(
            @AuthorizedContext final AuthorizationContext authContext)
            throws ResourceNotFoundException {
        // The settings response carries a single flag: whether the calling user may start a chat,
        // as decided by the service from the auth context.
        return new ProfileSettings(_profileService.isAllowedToStartChat(authContext));
    }

    @CheckForNull
    @RequestMapping(value = "/{profileId}/personal", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    @Operation(description = "Get the personal data of the given person. Need permission to edit the profile to read this data.")
    public ProfilePersonalData getProfilePersonalData(@PathVariable(value = "profileId") final ProfileId profileId,
                                                      @AuthorizedContext final AuthorizationContext authContext) {
        // The service result goes straight to the converter. The edit-permission rule stated in
        // the description is applied by the service, which receives the auth context.
        return ProfilePersonalData.FROM_BUSINESS_MODEL.apply(_profileService.getProfilePersonalData(profileId, authContext));
    }

    @CheckForNull
    @RequestMapping(value = "/{profileId}/personal", method = RequestMethod.PUT, produces = MediaType.APPLICATION_JSON_VALUE)
    @Operation(description = "Get the personal data of the given person. Need permission to edit the profile to read this data.")
    public ProfilePersonalData saveProfilePersonalData(@PathVariable(value = "profileId") final ProfileId profileId,
                                                       @RequestBody final ProfilePersonalData profilePersonal, @AuthorizedContext final AuthorizationContext authContext) {
        try {
            // The request body is converted and null-checked before saving; the saved data
            // returned by the service is converted back. A ValidatableException is wrapped in
            // ServiceException below.
            final de.braretix.onx.profile.model.ProfilePersonalData result = _profileService.saveProfilePersonalData(profileId, Preconditions.checkNotNull(ProfilePersonalData.TO_BUSINESS_MODEL.apply(profilePersonal)), authContext);
            return ProfilePersonalData.FROM_BUSINESS_MODEL.apply(result);
        } catch (ValidatableException e) {
            throw new ServiceException("Failed save the profile personal data", e);
        }
    }

    @RequestMapping(value = "/{profileId}/delete", method = RequestMethod.DELETE, produces = MediaType.APPLICATION_JSON_VALUE)
    @Operation(description = "Deletes an existing user. Needs delete user permissions in every tenant the user is a member of.")
    public void deleteProfile(@PathVariable(value = "profileId") final ProfileId profileId, @AuthorizedContext final AuthorizationContext authCtx) {
        // The profile ID is turned into a person ID, and deletion goes through PersonService
        // rather than ProfileService.
        _personService.deleteOtherPerson(profileId.asPersonId(), authCtx);
    }

    @RequestMapping(value = "/{profileId}/activate", method = RequestMethod.PUT, produces = MediaType.APPLICATION_JSON_VALUE)
    @Operation(description = "Activates an existing user. Needs PERSON_ACTIVATE action")
    public void activateProfile(@PathVariable(value = "profileId") final ProfileId profileId, @AuthorizedContext final AuthorizationContext authCtx) {
        // Activation and deactivation share setAccountActivated and differ only in the boolean
        // flag.
        _personService.setAccountActivated(profileId.asPersonId(), true, authCtx);
    }

    @RequestMapping(value = "/{profileId}/deactivate", method = RequestMethod.PUT, produces = MediaType.APPLICATION_JSON_VALUE)
    @Operation(description = "Deactivates an existing user. Needs PERSON_ACTIVATE action")
    public void deactivateProfile(@PathVariable(value = "profileId") final ProfileId profileId, @AuthorizedContext final AuthorizationContext authCtx) {
        _personService.setAccountActivated(profileId.asPersonId(), false, authCtx);
    }

    @RequestMapping(value = "/{profileId}/block", method = RequestMethod.PUT, produces = MediaType.APPLICATION_JSON_VALUE)
    @Operation(description = "Blocks an existing user. Needs PERSON_BLOCK action")
    public void blockProfile(@PathVariable(value = "profileId") final ProfileId profileId, @AuthorizedContext final AuthorizationContext authCtx) {
        try {
            // Blocking and unblocking share setPersonBlocked; its ValidatableException is wrapped
            // in ServiceException, the same way in both endpoints.
            _personService.setPersonBlocked(profileId.asPersonId(), true, authCtx);
        } catch (ValidatableException e) {
            throw new ServiceException("Failed to block profile", e);
        }
    }

    @RequestMapping(value = "/{profileId}/unblock", method = RequestMethod.PUT, produces = MediaType.APPLICATION_JSON_VALUE)
    @Operation(description = "Unblocks an existing user. Needs PERSON_BLOCK action")
    public void unblockProfile(@PathVariable(value = "profileId") final ProfileId profileId, @AuthorizedContext final AuthorizationContext authCtx) {
        try {
            _personService.setPersonBlocked(profileId.asPersonId(), false, authCtx);
        } catch (ValidatableException e) {
            throw new ServiceException("Failed to unblock profile", e);
        }
    }

    @RequestMapping(value = "/language/{code}", method = RequestMethod.PUT, produces = MediaType.APPLICATION_JSON_VALUE)
    @Operation(description = "Change display language of user. Needs PERSON_EDIT action")
    public void setProfileLanguage(@PathVariable(value = "code") final String languageCode, @AuthorizedContext final AuthorizationContext authCtx) {
        // Changes the language of the calling user, taken from the auth context, not of any
        // profile in the path. The code string is forwarded without checks here.
        _personService.changeLanguageForUser(authCtx.getUserId(), languageCode);
    }

    @RequestMapping(value = "/translationLanguage", method = RequestMethod.PUT)
    @Operation(description = "Update translation language settings of the current user.")
    public void updateTranslationLanguage(@RequestParam(name = "lng", required = false) @Nullable final TranslationLanguage languageCode,
                                          @AuthorizedContext final AuthorizationCheckContextWithUserId authContext) {
        // The lng parameter is optional; when it is absent, null is forwarded to the settings
        // service for the current user.
        _personSettingService.setTranslationLanguage(authContext.getUserId(), languageCode);
    }

    @RequestMapping(value = "/deleteAllDeactivatedUsers", method = RequestMethod.DELETE, produces = MediaType.APPLICATION_JSON_VALUE)
    @Operation(description = "Deletes all deactivated users of the tenant of the current user. The user have to be tenant admin.")
    public int deleteAllDeactivatedUsers(@AuthorizedContext final AuthorizationContext authCtx) {
        // Returns the value produced by the service as the response body; the tenant and admin
        // rules are left to PersonService.
        return _personService.deleteAllDeactivatedPerson(authCtx);
    }

    @RequestMapping(value = "/numberOfDeactivatedUsers", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    @Operation(description = "Deletes an existing user. Needs delete user permissions in every tenant the user is a member of.")
    public int deleteProfile(@AuthorizedContext final AuthorizationContext authCtx) {
        // Despite its name and description, this overload of deleteProfile is a GET that only
        // returns the count of deactivated persons from the service and deletes nothing.
        return _personService.getAllDeactivatedPersonCount(authCtx);
    }

}
