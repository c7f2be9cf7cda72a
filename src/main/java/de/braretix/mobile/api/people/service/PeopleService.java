/*
 * Implements the mobile API's profile operations: reading profile details, updating names and
 * profile attribute sections, and replacing or deleting the profile image. Reads combine the
 * stored person record with an authorization-aware teaser and hand both to PeopleMapper. Updates
 * first check edit permission. Name fields then merge with the stored values after a check against
 * configured hidden and restricted fields, and each section is validated against the caller's
 * visible attribute configuration before being saved. Image changes reload the profile details
 * afterwards, so the caller gets the new state or null.
 */
package de.braretix.mobile.api.people.service;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.mobile.api.people.model.ProfileDetails;
import de.braretix.mobile.api.people.model.ProfileValidationException;
import de.braretix.mobile.api.people.model.UpdatedProfile;
import de.braretix.mobile.api.people.model.UpdatedProfileDetails;
import de.braretix.mobile.api.people.model.UpdatedProfileSection;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.ValidatableException;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.NameSettings;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.profile.business.ProfileService;
import de.braretix.onx.profile.business.ProfileTeaserService;
import de.braretix.onx.profile.model.ProfileAttributesConfiguration;
import de.braretix.onx.profile.model.ProfileSectionConfiguration;

import java.io.IOException;
import java.util.Objects;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service("MobileApiPeopleService")
@ParametersAreNonnullByDefault
public class PeopleService {

    private final PersonService _personService;
    private final ProfileService _profileService;
    private final ProfileTeaserService _profileTeaserService;
    private final PeopleMapper _peopleMapper;
    private final Settings _settings;

    @Autowired
    public PeopleService(
            final PersonService personService,
            final ProfileService profileService,
            final ProfileTeaserService profileTeaserService,
            final PeopleMapper peopleMapper,
            final Settings settings
    ) {
        _personService = personService;
        _profileService = profileService;
        _profileTeaserService = profileTeaserService;
        _peopleMapper = peopleMapper;
        _settings = settings;
    }

    /**
     * Returns null when no person exists for the ID or when the teaser built for this
     * authorization context is not visible, so callers cannot distinguish "missing" from "hidden".
     */
    @CheckForNull
    public ProfileDetails getProfileDetails(final ProfileId profileId, final AuthorizationContext authContext) {
        final PersonId personId = profileId.asPersonId();
        final DBPerson dbPerson = _personService.getPersonById(personId);

        if (dbPerson == null) {
            return null;
        }

        // Visibility depends on authContext, so the same profile can yield details for one caller
        // and null for another.
        final PersonTeaserModel person = _profileTeaserService.getPersonTeaserModelByDBPerson(dbPerson, authContext);

        if (!person.isVisible()) {
            return null;
        }

        return _peopleMapper.toProfileDetails(person, dbPerson, authContext);
    }

    public void updateProfile(
            final ProfileId profileId,
            final UpdatedProfile updatedProfile,
            final AuthorizationContext authContext
    ) throws ProfileValidationException, PermissionDeniedException, IllegalArgumentException {
        // Checked before any data is loaded, so a caller without edit rights is rejected before
        // any change is made.
        authContext.check(profileId, StaticAction.PERSON_EDIT);

        final var updatedProfileDetails = updatedProfile.getProfileDetails();
        // Details are optional in the request; a null value leaves names and titles untouched.
        if (updatedProfileDetails != null) {
            updateProfileDetails(profileId, updatedProfileDetails, authContext);
        }

        // Runs after the details update, so a validation failure in the details means the sections
        // are never processed.
        updateProfileSections(profileId, updatedProfile.getProfileSections(), authContext);
    }

    @CheckForNull
    public ProfileDetails updateImage(final ProfileId profileId, final MultipartFile image, final AuthorizationContext authCtx) {
        try {
            _profileService.saveProfileImage(profileId, image, authCtx);
            // The details are reloaded after saving, and can be null if the person is missing or
            // not visible to this context.
            return getProfileDetails(profileId, authCtx);
        } catch (IOException e) {
            // The checked IOException is wrapped in ServiceException, which is thrown undeclared
            // and therefore unchecked.
            throw new ServiceException("Error updating profile image.", e);
        }
    }

    @CheckForNull
    public ProfileDetails deleteImage(final ProfileId profileId, final AuthorizationContext authCtx) {
        try {
            _profileService.deleteProfileImage(profileId, authCtx);
            return getProfileDetails(profileId, authCtx);
        } catch (IOException | ValidatableException e) {
            // Both the I/O and validation failures of the deletion become the same
            // ServiceException with the original as cause.
            throw new ServiceException("Error deleting profile image.", e);
        }
    }

    private void updateProfileDetails(
            final ProfileId profileId,
            final UpdatedProfileDetails updatedProfileDetails,
            final AuthorizationContext authContext
    ) throws ProfileValidationException, PermissionDeniedException, IllegalStateException {
        final var personId = profileId.asPersonId();
        final var originalProfile = _personService.getPersonById(personId);
        // Fails before the permission check if the person is missing, so a missing person yields
        // IllegalStateException rather than a permission error.
        if (originalProfile == null) {
            throw new IllegalStateException("Trying to update non-existent person with id " + personId);
        }

        // Runs after the stored record is loaded but before anything is written.
        checkPermissionsForUpdate(profileId, updatedProfileDetails, authContext);

        final var updatedFirstName = updatedProfileDetails.getFirstName();
        final var updatedLastName = updatedProfileDetails.getLastName();
        final var updatedTitle = updatedProfileDetails.getTitle();
        final var updatedAdditionalTitle = updatedProfileDetails.getAdditionalTitle();
        // The stored first and last names must be non-null, or this throws NullPointerException;
        // the titles may be null.
        final var originalFirstName = Objects.requireNonNull(originalProfile.getFirstName());
        final var originalLastName = Objects.requireNonNull(originalProfile.getLastName());
        final var originalTitle = originalProfile.getTitle();
        final var originalAdditionalTitle = originalProfile.getAdditionalTitle();

        try {
            // Fields not sent in the update keep their original values.
            _profileService.updateProfileNameSettings(
                    profileId,
                    new NameSettings() {
                        @Override
                        public String getFirstName() {
                            // Each getter falls back independently. For example, an update
                            // carrying only firstName "Ann" saves Ann with the stored last name
                            // and titles. Because null means "keep", a field cannot be cleared to
                            // null through this path.
                            return updatedFirstName != null ? updatedFirstName : originalFirstName;
                        }

                        @Override
                        public String getLastName() {
                            return updatedLastName != null ? updatedLastName : originalLastName;
                        }

                        @Override
                        public String getTitle() {
                            return updatedTitle != null ? updatedTitle : originalTitle;
                        }

                        @Override
                        public String getAdditionalTitle() {
                            return updatedAdditionalTitle != null ? updatedAdditionalTitle : originalAdditionalTitle;
                        }
                    },
                    authContext
            );
        } catch (final ValidatableException e) {
            // The service's validation failure is rethrown as the API's
            // ProfileValidationException, keeping the original as cause.
            throw new ProfileValidationException(e);
        }
    }

    private void checkPermissionsForUpdate(
            final ProfileId profileId,
            final UpdatedProfileDetails updatedProfileDetails,
            final AuthorizationContext authContext
    ) throws PermissionDeniedException {
        // Repeats the edit check so this method enforces it on its own, independent of the caller.
        authContext.check(profileId, StaticAction.PERSON_EDIT);

        // Hidden fields come as a set and restricted fields as a list; the helper below accepts
        // exactly these two types.
        final var hiddenPersonFields = _settings.getHiddenPersonFields();
        final var readOnlyPersonFields = _settings.getModificationRestrictedPersonFields();

        final var updatedFirstName = updatedProfileDetails.getFirstName();
        // A restricted field is rejected only when the request actually carries a value for it, so
        // clients may omit such fields and still update the rest.
        if (mayEditPersonField("person.firstname", hiddenPersonFields, readOnlyPersonFields) && updatedFirstName != null) {
            throw new PermissionDeniedException();
        }

        final var updatedLastName = updatedProfileDetails.getLastName();
        if (mayEditPersonField("person.lastname", hiddenPersonFields, readOnlyPersonFields) && updatedLastName != null) {
            throw new PermissionDeniedException();
        }

        final var updatedTitle = updatedProfileDetails.getTitle();
        if (mayEditPersonField("person.title", hiddenPersonFields, readOnlyPersonFields) && updatedTitle != null) {
            throw new PermissionDeniedException();
        }

        final var updatedAdditionalTitle = updatedProfileDetails.getAdditionalTitle();
        if (mayEditPersonField("person.additionalTitle", hiddenPersonFields, readOnlyPersonFields) && updatedAdditionalTitle != null) {
            throw new PermissionDeniedException();
        }
    }

    // True if the field is hidden or read-only, i.e. it must not be changed.
    private boolean mayEditPersonField(
            final String field,
            final ImmutableSet<String> hiddenPersonFields,
            final ImmutableList<String> readOnlyPersonFields
    ) {
        // A field named in either setting counts. The keys passed in, such as "person.firstname",
        // must match the setting entries exactly.
        return hiddenPersonFields.contains(field) || readOnlyPersonFields.contains(field);
    }

    private void updateProfileSections(
            final ProfileId profileId,
            final ImmutableList<UpdatedProfileSection> updatedSections,
            final AuthorizationContext authContext
    ) throws ProfileValidationException, PermissionDeniedException {
        // An empty list returns before the attribute configuration is loaded.
        if (updatedSections.isEmpty()) {
            return;
        }

        // Only sections visible to this caller are in the configuration, so a section that is
        // hidden from the caller is treated like one that does not exist.
        final ProfileAttributesConfiguration config = _profileService.getVisibleAttributesConfiguration(profileId, authContext);
        try {
            // Sections are saved one at a time in list order, so when a later section fails,
            // earlier ones have already been passed to updateProfileAttributeSection.
            updatedSections.forEach(updatedSection -> {
                final String sectionName = updatedSection.getKey();
                final ProfileSectionConfiguration sectionConfig = config.getSectionByName(sectionName);

                // Thrown as unchecked so it can leave the forEach lambda; the catch below turns it
                // into a validation error.
                if (sectionConfig == null) {
                    throw new IllegalArgumentException("Section " + sectionName + " does not exist.");
                }

                // The mapper drops blocks that have no attributes and throws
                // IllegalArgumentException for an unknown attribute name, which the catch below
                // also handles.
                _profileService.updateProfileAttributeSection(
                        profileId,
                        sectionName,
                        _peopleMapper.toProfileAttributeBlocks(updatedSection.getBlocks(), sectionConfig),
                        authContext
                );
            });
        } catch (de.braretix.onx.profile.model.ProfileValidationException | IllegalArgumentException e) {
            // The profile module's own ProfileValidationException and unknown section or attribute
            // names both become the API's ProfileValidationException; both must be unchecked to
            // escape the lambda.
            throw new ProfileValidationException(e);
        }
    }

}
