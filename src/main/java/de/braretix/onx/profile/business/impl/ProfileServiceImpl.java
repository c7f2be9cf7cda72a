/*
 * Serves a person's profile: it builds the read model with role-dependent visibility, maintains
 * the admin-defined schema of profile sections and attributes, saves and merges attribute blocks,
 * and handles profile images and personal data. Nearly every read and write path first narrows the
 * stored attribute configuration through getVisibleAttributesConfiguration(s), which matches
 * section and attribute visibleFor roles against the viewer and availableFor roles against the
 * profile owner. Validation and persistence then work against that narrowed configuration. Writes
 * check authorization first, then collect validation errors in an ArrayListMultimap keyed by
 * section or attribute name and throw ProfileValidationException when it is not empty. They then
 * persist through the data services and post a change event on the event bus.
 */
package de.braretix.onx.profile.business.impl;

import com.ellebex.toro.account.shared.model.settings.Birthday;
import com.ellebex.toro.account.shared.model.settings.BirthdayVisibility;
import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.ellebex.toro.common.shared.server.storage.SaveImageResult;
import com.ellebex.toro.common.shared.server.storage.StorageServerHelper;
import com.ellebex.toro.common.shared.util.ImageType;
import com.ellebex.toro.common.shared.util.ImageUrlUtil;
import com.google.common.base.Functions;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterators;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import de.braretix.common.clock.Clock;
import de.braretix.onx.appswitcher.business.AppConfigService;
import de.braretix.onx.appswitcher.model.UserAppConfig;
import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.authorization.business.PersonIndependentAuthorizationContext;
import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.authorization.business.ProfileReadRole;
import de.braretix.onx.authorization.business.StaticPredefinedRole;
import de.braretix.onx.common.business.configfile.ConfigFileService;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.common.shared.model.TimeZone;
import de.braretix.onx.common.shared.model.ValidatableException;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.DynamicActionCreator;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.model.action.StaticPermissionAction;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.common.shared.server.util.StorageServerUtil;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.business.ItemService;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.business.PersonReadWriteDataService;
import de.braretix.onx.person.business.PersonRoleService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.PersonUpdateCommand;
import de.braretix.onx.person.business.PersonValidator;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.NameSettings;
import de.braretix.onx.person.shared.model.NameSettingsBean;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.profile.business.ProfileReadWriteDataService;
import de.braretix.onx.profile.business.ProfileService;
import de.braretix.onx.profile.business.ProfileTeaserService;
import de.braretix.onx.profile.business.events.ProfileAttributeConfigurationChangedEvent;
import de.braretix.onx.profile.business.events.ProfileAttributesChangedEvent;
import de.braretix.onx.profile.model.Profile;
import de.braretix.onx.profile.model.ProfileAttribute;
import de.braretix.onx.profile.model.ProfileAttributeBlock;
import de.braretix.onx.profile.model.ProfileAttributeConfiguration;
import de.braretix.onx.profile.model.ProfileAttributePeriod;
import de.braretix.onx.profile.model.ProfileAttributeSearchType;
import de.braretix.onx.profile.model.ProfileAttributeType;
import de.braretix.onx.profile.model.ProfileAttributes;
import de.braretix.onx.profile.model.ProfileAttributesConfiguration;
import de.braretix.onx.profile.model.ProfilePersonalData;
import de.braretix.onx.profile.model.ProfileSection;
import de.braretix.onx.profile.model.ProfileSectionConfiguration;
import de.braretix.onx.profile.model.ProfileSectionType;
import de.braretix.onx.profile.model.ProfileValidationErrorCode;
import de.braretix.onx.profile.model.ProfileValidationErrorMessage;
import de.braretix.onx.profile.model.ProfileValidationException;
import de.braretix.onx.util.shared.Lists;
import de.braretix.onx.util.shared.NullIsFalsePredicate;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.apache.commons.lang3.BooleanUtils;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
@ParametersAreNonnullByDefault
public class ProfileServiceImpl implements ProfileService {

    private static final Logger LOG = LoggerFactory.getLogger(ProfileServiceImpl.class);
    /**
     * Actions the caller's context is asked about for each profile. The allowed subset becomes
     * part of the Profile read model, so clients can tell which editing and administrative
     * operations apply to that profile.
     */
    private static final ImmutableSet<? extends Action> PROFILE_CHECK_ACTIONS = ImmutableSet
            .of(StaticAction.PERSON_EDIT, StaticAction.PERSON_EDIT_IMAGE, StaticAction.PERSON_DELETE,
                    StaticAction.ADMIN_PERSON_DELETE_WITHOUT_PASSWORD, StaticAction.PROFILE_MODIFY_ACCOUNT_SETTINGS,
                    StaticAction.PERSON_BLOCK, StaticAction.PERSON_ACTIVATE);

    /**
     * Empty set of extra roles handed to the person-independent authorization context when it
     * works out which availableFor roles a profile owner holds.
     */
    private static final ImmutableSet<Role> NO_ROLES = ImmutableSet.of();
    /**
     * Returned for any requested id that the item service does not resolve to a profile item, and
     * used as a fallback when reading attributes. Callers therefore get the default modules and no
     * sections instead of a missing value.
     */
    private static final ProfileAttributesConfiguration EMPTY_ATTRIBUTES_CONFIGURATION = new ProfileAttributesConfiguration(ProfileAttributesConfiguration.DEFAULT_PROFILE_MODULES, ImmutableList.<ProfileSectionConfiguration>of());

    /**
     * These three collaborators are field-injected by Spring, so they are set only after the
     * constructor has run and must not be used from it. The other dependencies arrive through the
     * constructor.
     */
    @Autowired
    private AuthorizationContextProvider _authorizationContextProvider;

    @Autowired
    private PersonValidator _personValidator;

    @Autowired
    private AppConfigService _appConfigService;

    private final PersonService _personService;
    private final ProfileReadWriteDataService _profileReadWriteDataService;
    private final TransactionHelper _transactionHelper;
    private final PersonRoleService _personRoleService;
    private final ItemService _itemService;
    private final StorageServerHelper _storageServerHelper;
    /**
     * Lower-case file name suffixes that isContentTypeAcceptable compares against. The set is
     * fixed in the constructor, not read from settings.
     */
    private final ImmutableSet<String> _acceptableImageUploadTypes;
    private final Settings _settings;
    private final JCEventBus _eventBus;
    private final ConfigFileService _configFileService;
    private final PersonReadWriteDataService _personReadWriteDataService;
    private final Clock _clock;

    @Autowired
    public ProfileServiceImpl(
            final PersonService personService,
            final ProfileReadWriteDataService profileReadWriteDataService,
            final PersonRoleService personRoleService,
            final ItemService itemService,
            final TransactionHelper transactionHelper,
            final StorageServerHelper storageServerHelper,
            final Settings settings,
            final JCEventBus eventBus,
            final ConfigFileService configFileService,
            final PersonReadWriteDataService personReadWriteDataService,
            final Clock clock) {
        _personService = personService;
        _profileReadWriteDataService = profileReadWriteDataService;
        _personRoleService = personRoleService;
        _itemService = itemService;
        _transactionHelper = transactionHelper;
        _storageServerHelper = storageServerHelper;
        _settings = settings;
        _acceptableImageUploadTypes = ImmutableSet.<String> of("jpg", "jpe", "jpeg", "jfif", "jfif-tbnl", "gif", "png");
        _eventBus = eventBus;
        _configFileService = configFileService;
        _personReadWriteDataService = personReadWriteDataService;
        _clock = clock;
    }

    
    /**
     * Also field-injected; getProfileById relies on it for the names and the logo.
     */
    @Autowired
    private ProfileTeaserService _profileTeaserService;

    @Override
    public Profile getProfileById(final ProfileId profileId, final AuthorizationCheckContextWithUserId authContext) {
        // Profile ids map to person ids, and an unknown person yields null rather than an
        // exception.
        final DBPerson person = _personService.getPersonById(profileId.asPersonId());
        if (person == null) {
            return null;
        }

        // The teaser supplies the first, last and full name and the logo. It is loaded before the
        // deleted check, although the deleted branch does not use it.
        final PersonTeaserModel teaser = _profileTeaserService.getPersonTeaserModelByDBPerson(person, authContext);

        // Holding the profile read role decides whether attributes, titles, time zone and birthday
        // are filled in. Without it those stay null, while names, image, roles and status flags
        // are still returned.
        final boolean visible = authContext.may(ProfileReadRole.of(profileId));

        // A deleted person gets a fixed placeholder with generic names, the default image, no
        // roles and no allowed actions, so none of the stored person data is exposed.
        if (person.isDeleted()) {
            return new Profile(
                    profileId,
                    null,
                    "Deleted", "Profile", null, "Deleted Profile", ImageUrlUtil.getFullOriginalUserImageUrl(null),
                    ImmutableSet.<PersonRole> of(),
                    false,
                    false,
                    true,
                    false,
                    ImmutableSet.<Action> of(),
                    false,
                    /* profileAttributes */ null,
                    true, // useGeneratedUserImage
                    /* birthday */ null,
                    BirthdayVisibility.NONE, /* birthdayVisibility */
                    null);
        }

        // getVisibleAttributesById repeats the read-role check itself, so this conditional only
        // skips the loading work.
        final ProfileAttributes profileAttributes = visible ? getVisibleAttributesById(profileId, authContext)
                : null;
        // The allowed role-modify actions decide both which roles are shown and whether the
        // profile reports editable roles, so they are computed once and shared.
        final ImmutableSet<Action> allowedActions = getAllowedRoleActionsForProfile(profileId, authContext);
        final ImmutableSet<PersonRole> visibleRoles = getVisibleRoles(_personRoleService.getPersonRoles(profileId
                .asPersonId()), allowedActions);
        final ImmutableSet<PersonRole> editableRoles = getEditableRoles(allowedActions);
        // Settings can hide the time zone and birthday fields for all profiles; the keys checked
        // below must match the field names used in that setting.
        final ImmutableSet<String> hiddenFields = _settings.getHiddenPersonFields();
        final String title = visible ? person.getTitle() : null;
        final String additionalTitle = visible ? person.getAdditionalTitle() : null;
        // A person without a stored time zone falls back to the configured default, so a visible
        // profile always reports a time zone unless the field is hidden.
        final TimeZone timeZone = visible && !hiddenFields.contains("person.timezone")
                ? MoreObjects.firstNonNull(person.getTimeZone(), _settings.getDefaultTimeZone()) : null;
        Birthday birthday = null;
        BirthdayVisibility birthdayVisibility = null;
        if (visible && !hiddenFields.contains("person.birthday")) {
            birthdayVisibility = person.getBirthdayVisibility();
            // Birthday.create receives the person's own visibility choice, so the stored date is
            // reduced accordingly before it reaches the viewer.
            birthday = Birthday.create(person.getBirthday(), birthdayVisibility);
        }

        return new Profile(
                profileId,
                title,
                teaser.getFirstname(),
                teaser.getLastname(),
                additionalTitle,
                teaser.getFullName(),
                ImageUrlUtil.getFullOriginalUserImageUrl(teaser.getLogo()),
                visibleRoles,
                person.isActive(),
                person.isBlocked(),
                person.isDeleted(),
                visible,
                authContext.may(profileId, PROFILE_CHECK_ACTIONS),
                !editableRoles.isEmpty(),
                profileAttributes,
                teaser.getLogo() == null,
                birthday,
                birthdayVisibility,
                timeZone);
    }
    
    @Override
    public boolean isAllowedToStartChat(final AuthorizationCheckContextWithUserId authContext) {
        // The chat app id is derived from the tenant id. The same string is used both to find the
        // app among the user's available apps and as the item of the permission role checked
        // below.
        final String chatAppId = "APP,chat_"+authContext.getTenantId().getId().toString();
        // App availability is looked up with a context created for the user id, not with the
        // passed context, so it reflects that user's own app configuration.
        final ImmutableList<UserAppConfig> allAvailableApps = _appConfigService
                .getAvailableAppConfigs(_authorizationContextProvider.getAuthorizationContextForUser(authContext.getUserId()));
        final boolean chatVisible = allAvailableApps.stream().anyMatch(app -> app.getAppId().toString().equals(chatAppId));
        // A chat app the user cannot see short-circuits to false; the permission check runs only
        // when the app is available.
        if (!chatVisible) {
            return false;
        }
        return authContext.may(de.braretix.permission.client.model.Role.itemRole("CHAT_CREATE_ONE_TO_ONE",
                chatAppId));
    }


    @Nonnull
    private ImmutableSet<Action> getAllowedRoleActionsForProfile(final ProfileId profileId,
            final AuthorizationCheckContext authContext) {

        // Builds one modify-roles action per configured person role name and drops any result of
        // the creator function that is not an Action. It then adds SEE_HIDDEN_ROLES, so a single
        // authorization call answers both questions. The result is the subset of these actions the
        // caller may perform on this profile.
        final ImmutableSet<Action> actions = FluentIterable.from(_configFileService.getConfigFile().getAllPersonRoles())
                .transform(Role.TO_NAME)
                .transform(DynamicActionCreator.PROFILE_MODIFY_ROLES.createFunction())
                .filter(Action.class)
                .append(StaticAction.SEE_HIDDEN_ROLES)
                .toSet();
        return authContext.may(profileId, actions);
    }

    @Nonnull
    private ImmutableSet<PersonRole> getVisibleRoles(final Iterable<PersonRole> roles,
            final ImmutableSet<Action> allowedActions) {
        // A caller allowed to see hidden roles gets every role unfiltered. Otherwise roles listed
        // as hidden in the config file are removed; for example, roles {A, B, C} with hidden {B}
        // become {A, C}.
        if (allowedActions.contains(StaticAction.SEE_HIDDEN_ROLES)) {
            return ImmutableSet.copyOf(roles);
        }

        final ImmutableSet<PersonRole> hiddenRoles = _configFileService.getConfigFile().getHiddenPersonRoles();
        return FluentIterable.from(roles).filter(Predicates.not(Predicates.in(hiddenRoles))).toSet();
    }

    @Override
    public ImmutableSet<PersonRole> getEditableRolesForProfile(final ProfileId profileId,
            final AuthorizationCheckContextWithUserId authContext) {

        // Editable roles are the configured roles whose modify action is allowed, further reduced
        // by the hidden-role filtering.
        final ImmutableSet<Action> allowedActions = getAllowedRoleActionsForProfile(profileId, authContext);
        return getEditableRoles(allowedActions);
    }

    @Nonnull
    private ImmutableSet<PersonRole> getEditableRoles(final ImmutableSet<Action> allowedActions) {
        // A role is kept when its name, mapped through the same action creator used in
        // getAllowedRoleActionsForProfile, is among the allowed actions. Both places must use the
        // same mapping, or no role would ever match.
        final Iterable<PersonRole> editableRoles = FluentIterable
                .from(_configFileService.getConfigFile().getAllPersonRoles())
                .filter(
                        Predicates.compose(
                                Predicates.in(allowedActions),
                                Functions.compose(
                                        DynamicActionCreator.PROFILE_MODIFY_ROLES.createFunction(),
                                        Role.TO_NAME)));
        return getVisibleRoles(editableRoles, allowedActions);
    }

    @Override
    @Nonnull
    public ProfileAttributesConfiguration getAttributesConfiguration(
            final AuthorizationContext authContext) throws PermissionDeniedException {
        // A context without a tenant checks the action against a null tenant. The configuration
        // returned is the full stored one, not filtered by roles.
        final TenantId tenantId = authContext.getOptionalTenantId().orElse(null);
        authContext.check(tenantId, StaticAction.PROFILE_READ_ATTRIBUTES_CONFIG);
        return _profileReadWriteDataService.getAttributesConfiguration();
    }

    @Override
    public ProfileAttributesConfiguration getAttributesConfigurationForRegistration(final AuthorizationCheckContext nullableAuthCtx)
            throws PermissionDeniedException {
        // Anonymous registration callers pass null and are evaluated with a not-logged-in context.
        final AuthorizationCheckContext authCtx = nullableAuthCtx == null ? this._authorizationContextProvider
                .getAuthorizationContextForNotLoggedInUser() : nullableAuthCtx;
        // A null profile id selects the branch of getVisibleAttributesConfiguration that judges
        // both visibleFor and availableFor against the caller's own roles, since no profile exists
        // yet.
        final ProfileAttributesConfiguration profileAttributesCfg = getVisibleAttributesConfiguration(null, authCtx);
        final ImmutableSet<String> registrationFields = ImmutableSet.copyOf(_personValidator.getRegistrationFields());
        ImmutableList.Builder<ProfileSectionConfiguration> sections = ImmutableList.builder();
        for (ProfileSectionConfiguration sectionCfg : profileAttributesCfg.getSections()) {
            ImmutableList.Builder<ProfileAttributeConfiguration> attributesBuilder = ImmutableList.builder();
            for (ProfileAttributeConfiguration attributeCfg : sectionCfg.getAttributes()) {
                // An attribute takes part in registration only if the registration field list
                // names it with this prefix; for example, attribute "department" must appear as
                // "person.dynamic.department".
                final String uiFieldIdentifier = "person.dynamic." + attributeCfg.getName();
                if (registrationFields.contains(uiFieldIdentifier)) {
                    attributesBuilder.add(attributeCfg);
                }

            }
            final ImmutableList<ProfileAttributeConfiguration> attributes = attributesBuilder.build();
            // Sections left with no registration attributes are dropped, so registration never
            // offers an empty section.
            if (!attributes.isEmpty()) {
                sections.add(new ProfileSectionConfiguration(sectionCfg.getType(),
                        sectionCfg.getName(),
                        attributes,
                        sectionCfg.getVisibleFor(),
                        sectionCfg.getAvailableFor(),
                        sectionCfg.isMultiple()));
            }
        }

        return new ProfileAttributesConfiguration(profileAttributesCfg.getModules(),
                sections.build());
    }

    @Override
    public void setAttributesConfiguration(
            final ProfileAttributesConfiguration profileAttributesConfiguration,
            final AuthorizationCheckContext authContext) throws PermissionDeniedException {

        // Permission is checked before validation, so unauthorized callers receive no validation
        // details.
        authContext.check(StaticAction.PROFILE_EDIT_ATTRIBUTES_CONFIG);

        // Validation throws before anything is stored, so an invalid configuration never reaches
        // the data service and no change event is posted.
        this.validateAttributesConfiguration(profileAttributesConfiguration);
        this._profileReadWriteDataService.setConfiguration(profileAttributesConfiguration);

        // Posted only after the store succeeded, so listeners react to the new schema.
        this._eventBus.post(new ProfileAttributeConfigurationChangedEvent());
    }

    /**
     * Shared check for section names, attribute names and select values. Errors go under errorKey,
     * which can differ from the checked identifier; for a value it is the attribute name.
     */
    private void validateProfileAttributeIdentifier(
            @Nullable final String identifier,
            final String errorKey,
            final ArrayListMultimap<String, ProfileValidationErrorMessage> validationErrors) {

        // A null or empty name yields NAME_REQUIRED only. The pattern check runs only on non-empty
        // names, so one name never produces both errors.
        if (Strings.isNullOrEmpty(identifier)) {
            validationErrors.put(errorKey, new ProfileValidationErrorMessage(
                    ProfileValidationErrorCode.NAME_REQUIRED, "Name is required!"));
        } else if (!PROFILE_ATTRIBUTE_IDENTIFIER_PATTERN.matcher(identifier).matches()) {
            validationErrors.put(errorKey, new ProfileValidationErrorMessage(
                    ProfileValidationErrorCode.NAME_INVALID,
                    "Name '" + identifier + "' contains invalid characters!"
                            + " Only number, letters and underscore are allowed!"));
        }
    }

    /**
     * Each role name in availableRoles that is missing from allowedRoles produces its own
     * ROLE_INVALID error carrying the role as a parameter. Two unknown roles therefore give two
     * messages.
     */
    private void validateRoles(
            final String name,
            @Nullable final ImmutableSet<String> availableRoles,
            final ImmutableSet<String> allowedRoles,
            final ArrayListMultimap<String, ProfileValidationErrorMessage> validationErrors) {

        // A null or empty role list means no restriction and is always valid.
        if (CollectionUtil.isEmpty(availableRoles)) {
            return;
        }
        for (String role : availableRoles) {
            if (!allowedRoles.contains(role)) {
                validationErrors.put(
                        name,
                        new ProfileValidationErrorMessage(
                                ProfileValidationErrorCode.ROLE_INVALID,
                                "Invalid role: " + role,
                                ImmutableMap.of("role", role)));
            }
        }
    }

    /**
     * Text-like attributes are free input, so predefined values are rejected. A maxLength, if
     * given, must be at least 1; null means unlimited.
     */
    private void validateTextAttributeConfiguration(
            final ProfileAttributeConfiguration attribute,
            final ArrayListMultimap<String, ProfileValidationErrorMessage> validationErrors) {

        if (!CollectionUtil.isEmpty(attribute.getValues())) {
            validationErrors.put(
                    attribute.getName(),
                    new ProfileValidationErrorMessage(
                            ProfileValidationErrorCode.VALUES_CONFIG_NOT_ALLOWED,
                            "Values are not allowed to be defined for "
                                    + "attribute of type '" + attribute.getType() + "'."));
        }

        final Integer maxLength = attribute.getMaxLength();
        if ((maxLength != null) && (maxLength <= 0)) {
            validationErrors.put(
                    attribute.getName(),
                    new ProfileValidationErrorMessage(
                            ProfileValidationErrorCode.MAX_LENGTH_CONFIG_INVALID,
                            "MaxLength must be greater than 0."));
        }
    }

    /**
     * Select-like attributes take their choices from the values list, so any maxLength is
     * rejected, whatever its value.
     */
    private void validateSelectAttributeConfiguration(
            final ProfileAttributeConfiguration attribute,
            final ArrayListMultimap<String, ProfileValidationErrorMessage> validationErrors) {

        validateAttributeHasValidUniqueValues(attribute, validationErrors);

        final Integer maxLength = attribute.getMaxLength();
        if (maxLength != null) {
            validationErrors.put(
                    attribute.getName(),
                    new ProfileValidationErrorMessage(
                            ProfileValidationErrorCode.MAX_LENGTH_CONFIG_NOT_ALLOWED,
                            "MaxLength is not allowed to be defined for attribute "
                                    + "of type '" + attribute.getType() + "'."));
        }
    }

    private void validateAttributeHasValidUniqueValues(
            final ProfileAttributeConfiguration attribute,
            final ArrayListMultimap<String, ProfileValidationErrorMessage> validationErrors) {

        // Values are required and are compared case-insensitively for duplicates; for example,
        // ["Red", "red"] flags the second entry. Each first occurrence must also pass the
        // identifier check, with its errors filed under the attribute name.
        final ImmutableList<String> values = attribute.getValues();
        if (CollectionUtil.isEmpty(values)) {
            validationErrors.put(
                    attribute.getName(),
                    new ProfileValidationErrorMessage(
                            ProfileValidationErrorCode.VALUES_CONFIG_REQUIRED,
                            "Values have to be defined for "
                                    + "attribute of type '" + attribute.getType() + "'."));
        } else {
            final Set<String> existsValues = new HashSet<>();
            for (String value : values) {
                if (!existsValues.add(value.toLowerCase())) {
                    validationErrors
                            .put(
                                    attribute.getName(),
                                    new ProfileValidationErrorMessage(
                                            ProfileValidationErrorCode.DUPLICATED_DEFINITON_OF_VALUES,
                                            "Duplicate definition of value '" + value + "' "
                                                    + "are not allowed."));
                } else {
                    validateProfileAttributeIdentifier(value, attribute.getName(), validationErrors);
                }
            }
        }
    }

    /**
     * Runs the checks common to all attribute types, then those of the attribute's own type. The
     * section type is passed in because one period rule depends on it.
     */
    private void valideAttributeConfiguration(
            final ProfileSectionType sectionType,
            final ProfileAttributeConfiguration attribute,
            final ImmutableSet<String> allRoles,
            final ArrayListMultimap<String, ProfileValidationErrorMessage> validationErrors) {

        // Both flags are Boolean and may be null. BooleanUtils.isTrue treats null as false, so
        // only an explicit true for both raises the error.
        if (BooleanUtils.isTrue(attribute.isRequired()) && BooleanUtils.isTrue(attribute.isReadOnly())) {
            validationErrors.put(
                    attribute.getName(),
                    new ProfileValidationErrorMessage(
                            ProfileValidationErrorCode.READONLY_REQUIRED_ATTRIBUTE_NOT_ALLOWED,
                            "Readonly required attributes are not allowed."));
        }

        validateProfileAttributeIdentifier(attribute.getName(), attribute.getName(), validationErrors);
        // Only visibleFor is checked against the known roles here; the attribute's availableFor
        // list is not checked in this method.
        validateRoles(attribute.getName(), attribute.getVisibleFor(), allRoles, validationErrors);

        switch (attribute.getType()) {
        case TEXTAREA:
        case TEXT:
        case TEXT_PHONE:
            validateTextAttributeConfiguration(attribute, validationErrors);
            break;
        case CHECKRADIO:
        case SELECT:
            validateSelectAttributeConfiguration(attribute, validationErrors);
            break;
        case MONTH_YEAR_PERIOD:
            validateMonthYearPeriodAttributeConfiguration(attribute, sectionType, validationErrors);
            break;
        case DESCRIPTION:
            validateDescriptionAttributeConfiguration(attribute, validationErrors);
            break;
        // Types not listed have no type-specific configuration rules.
        default:
        }
    }

    private void validateAttributesConfiguration(
            final ProfileAttributesConfiguration profileAttributesConfiguration)
            throws ProfileValidationException {

        // Names are collected lower-cased in one set shared by sections and attributes. A section
        // "Skills" and an attribute "skills" anywhere in the configuration therefore collide.
        final HashSet<String> names = Sets.newHashSet();
        final ArrayListMultimap<String, ProfileValidationErrorMessage> validationErrors = ArrayListMultimap.create();
        // The keys of the person-and-static role map are the only role names accepted in
        // visibleFor lists.
        final ImmutableSet<String> allRoles = this._personRoleService.getAllPersonAndStaticRoles().keySet();
        for (ProfileSectionConfiguration section : profileAttributesConfiguration.getSections()) {
            // Null names skip the uniqueness check and are reported by
            // validateProfileAttributeIdentifier instead, whose error then lands under a null key.
            if (section.getName() != null && !names.add(section.getName().toLowerCase())) {
                validationErrors.put(
                        section.getName(),
                        new ProfileValidationErrorMessage(
                                ProfileValidationErrorCode.SECTION_NAME_IN_USE,
                                "Section name is already being used for another section or attribute."));
            }

            validateProfileAttributeIdentifier(section.getName(), section.getName(), validationErrors);
            validateRoles(section.getName(), section.getVisibleFor(), allRoles, validationErrors);

            final ImmutableList<ProfileAttributeConfiguration> attributes = section.getAttributes();
            // The attribute loop also counts MONTH_YEAR_PERIOD attributes, so a CHRONOLOGY section
            // can be limited to one. For example, two period attributes in a CHRONOLOGY section
            // add DUPLICATED_DEFINITON_OF_PERIOD_ATTRIBUTE under the section name.
            if (attributes.size() > 0) {
                int periodFieldCount = 0;
                for (ProfileAttributeConfiguration attribute : attributes) {
                    if (attribute.getName() != null && !names.add(attribute.getName().toLowerCase())) {
                        validationErrors.put(
                                attribute.getName(),
                                new ProfileValidationErrorMessage(
                                        ProfileValidationErrorCode.ATTRIBUTE_NAME_IN_USE,
                                        "Attribute name is already being used for another "
                                                + "section or attribute."));
                    }

                    valideAttributeConfiguration(section.getType(), attribute, allRoles, validationErrors);
                    if (attribute.getType() == ProfileAttributeType.MONTH_YEAR_PERIOD) {
                        periodFieldCount++;
                    }
                }
                if ((periodFieldCount > 1) && (section.getType() == ProfileSectionType.CHRONOLOGY)) {
                    validationErrors.put(
                            section.getName(),
                            new ProfileValidationErrorMessage(
                                    ProfileValidationErrorCode.DUPLICATED_DEFINITON_OF_PERIOD_ATTRIBUTE,
                                    "Section of type CHRONOLOGY must only have on attribute of type "
                                            + "MONTH_YEAR_PERIOD."));
                }
            } else {
                // A section without attributes is always an error, whatever its type.
                validationErrors
                        .put(
                                section.getName(),
                                new ProfileValidationErrorMessage(
                                        ProfileValidationErrorCode.SECTION_NEEDS_ATTRIBUTES,
                                        "Section is empty. A section must have at least one attribute."));
            }
        }
        // Errors from the whole configuration are collected before throwing, so the caller sees
        // every problem at once.
        if (!validationErrors.isEmpty()) {
            // Errors of nameless sections and attributes go under the empty name.
            if (validationErrors.containsKey(null)) {
                validationErrors.putAll("", validationErrors.removeAll(null));
            }
            throw new ProfileValidationException(ImmutableListMultimap.copyOf(validationErrors));
        }
    }

    /**
     * Description attributes reuse the select value rules. They must also be read-only and must
     * not be searchable.
     */
    private void validateDescriptionAttributeConfiguration(
            final ProfileAttributeConfiguration attribute,
            final ArrayListMultimap<String, ProfileValidationErrorMessage> validationErrors) {
        validateAttributeHasValidUniqueValues(attribute, validationErrors);

        if (BooleanUtils.isNotTrue(attribute.isReadOnly())) {
            validationErrors.put(
                    attribute.getName(),
                    new ProfileValidationErrorMessage(
                            ProfileValidationErrorCode.ATTRIBUTE_MUST_BE_READONLY,
                            "The attribute of type '" + attribute.getType() + "' "
                                    + "must be read only."));
        }
        if (ProfileAttributeSearchType.isSearchable(attribute)) {
            validationErrors.put(
                    attribute.getName(),
                    new ProfileValidationErrorMessage(
                            ProfileValidationErrorCode.ATTRIBUTE_MUST_NOT_BE_SEARCHABLE,
                            "The attribute of type '" + attribute.getType() + "' "
                                    + "must not be searchable."));
        }
    }

    /**
     * Period attributes accept neither values nor maxLength. Inside a CHRONOLOGY section they must
     * also be required, and a null required flag counts as not required.
     */
    private void validateMonthYearPeriodAttributeConfiguration(
            final ProfileAttributeConfiguration attribute,
            final ProfileSectionType sectionType,
            final ArrayListMultimap<String, ProfileValidationErrorMessage> validationErrors) {

        if (!CollectionUtil.isEmpty(attribute.getValues())) {
            validationErrors.put(
                    attribute.getName(),
                    new ProfileValidationErrorMessage(
                            ProfileValidationErrorCode.VALUES_CONFIG_NOT_ALLOWED,
                            "Values are not allowed to be defined for "
                                    + "attribute of type '" + attribute.getType() + "'."));
        }

        final Integer maxLength = attribute.getMaxLength();
        if (maxLength != null) {
            validationErrors.put(
                    attribute.getName(),
                    new ProfileValidationErrorMessage(
                            ProfileValidationErrorCode.MAX_LENGTH_CONFIG_NOT_ALLOWED,
                            "MaxLength is not allowed to be defined for "
                                    + "attribute of type '" + attribute.getType() + "'."));
        }

        if (ProfileSectionType.CHRONOLOGY.equals(sectionType)
                && (BooleanUtils.isNotTrue(attribute.isRequired()))) {
            validationErrors.put(
                    attribute.getName(),
                    new ProfileValidationErrorMessage(
                            ProfileValidationErrorCode.CHRONOLOGY_PERIOD_NEEDS_TO_BE_REQUIRED,
                            "Chronology section period attribute needs to be required."));
        }
    }

    /**
     * A null multiple flag counts as single-valued, so two or more values are rejected unless
     * multiple is explicitly true.
     */
    private void validateProfileAttributeMultiplicity(
            final ProfileAttribute attribute,
            final ProfileAttributeConfiguration attributeCfg,
            final ArrayListMultimap<String, ProfileValidationErrorMessage> validationErrors) {
        if ((BooleanUtils.isNotTrue(attributeCfg.isMultiple())) && (attribute.getValues().size() > 1)) {
            validationErrors.put(
                    attribute.getName(),
                    new ProfileValidationErrorMessage(
                            ProfileValidationErrorCode.MULTI_VALUES_NOT_ALLOWED,
                            "Only one value allowed."));
        }
    }

    /**
     * Also called with a null attribute to report a required attribute that is missing from a
     * block. The error goes under the configured name because no submitted attribute exists.
     */
    private void validateRequiredProfileAttribute(
            @Nullable final ProfileAttribute attribute,
            final ProfileAttributeConfiguration attributeCfg,
            final ArrayListMultimap<String, ProfileValidationErrorMessage> validationErrors) {

        if ((BooleanUtils.isTrue(attributeCfg.isRequired()))
                && ((attribute == null) || (attribute.getValues().isEmpty()))) {
            validationErrors.put(
                    attributeCfg.getName(),
                    new ProfileValidationErrorMessage(
                            ProfileValidationErrorCode.VALUE_REQUIRED,
                            "Value is required."));
        }
    }

    // TODO: "profileAttributesConfiguration" != visibleAttributesConfiguration!
    private void validateAttributeBlock(
            final String sectionName,
            final ProfileAttributeBlock block,
            final ArrayListMultimap<String, ProfileValidationErrorMessage> validationErrors,
            final ProfileAttributesConfiguration profileAttributesConfiguration) {

        // Maps each attribute name to its section name; used to reject attributes submitted under
        // the wrong section.
        final ImmutableMap<String, String> attributesToSectionsMap = profileAttributesConfiguration
                .getAttributesToSectionsConfigMap();

        // An empty block is reported, but the remaining checks still run, including the section's
        // required-attribute checks.
        if (block.getAttributes().isEmpty()) {
            validationErrors.put(
                    sectionName,
                    new ProfileValidationErrorMessage(
                            ProfileValidationErrorCode.EMPTY_BLOCK_NOT_ALLOWED,
                            "Saving a empty block is not allowed."));
        }

        for (ProfileAttribute attribute : block.getAttributes()) {
            final String sectionNameFromConfig = attributesToSectionsMap.get(attribute.getName());
            final ProfileAttributeConfiguration attributeCfg = profileAttributesConfiguration.getAttributeByName(attribute
                    .getName());
            // An attribute is rejected when its configured section differs from sectionName or
            // when the given configuration lacks it, for example an attribute filtered out of a
            // visible configuration. Value checks run only for known attributes.
            if (!sectionName.equals(sectionNameFromConfig) || (attributeCfg == null)) {
                validationErrors.put(
                        attribute.getName(),
                        new ProfileValidationErrorMessage(
                                ProfileValidationErrorCode.ATTRIBUTE_NOT_EXISTS,
                                "Attribute '" + attribute.getName() + "' does not exist"));
            } else {
                validateProfileAttributeMultiplicity(attribute, attributeCfg, validationErrors);
                validateRequiredProfileAttribute(attribute, attributeCfg, validationErrors);

                validateAttributeValues(attribute, attributeCfg, validationErrors);
            }
        }

        // Required attributes absent from the block are reported here. Those present were already
        // checked above, so their names form the ignore set and are not reported twice.
        final ProfileSectionConfiguration sectionByName = profileAttributesConfiguration
                .getSectionByName(sectionName);
        if (sectionByName != null) {
            final ImmutableSet<String> alreadyValidatedAttributesNames = FluentIterable
                    .from(block.getAttributes())
                    .transform(ProfileAttribute.TO_NAME)
                    .toSet();
            validateRequiredBlockAttributes(sectionByName, alreadyValidatedAttributesNames, validationErrors);
        }
    }

    private void validateAttributeValues(
            final ProfileAttribute attribute,
            final ProfileAttributeConfiguration attributeCfg,
            final ArrayListMultimap<String, ProfileValidationErrorMessage> validationErrors) {
        // Only text, select and period types have value rules; other types accept any values.
        switch (attributeCfg.getType()) {
        case TEXTAREA:
        case TEXT:
        case TEXT_PHONE:
            validateTextAttribute(attribute, attributeCfg, validationErrors);
            break;
        case CHECKRADIO:
        case SELECT:
            validateSelectAttribute(attribute, attributeCfg, validationErrors);
            break;
        case MONTH_YEAR_PERIOD:
            validateMonthYearPeriodAttribute(attribute, attributeCfg, validationErrors);
            break;
        default:
        }
    }

    private void validateRequiredBlockAttributes(
            final ProfileSectionConfiguration sectionConfig,
            final ImmutableSet<String> attributeNamesToIgnore,
            final ArrayListMultimap<String, ProfileValidationErrorMessage> validationErrors) {

        final ImmutableList<ProfileAttributeConfiguration> sectionAttributes = sectionConfig.getAttributes();
        for (ProfileAttributeConfiguration attrCfg : sectionAttributes) {
            if (!attributeNamesToIgnore.contains(attrCfg.getName())) {
                validateRequiredProfileAttribute(
                        null,
                        attrCfg,
                        validationErrors);
            }
        }
    }

    private void validateMonthYearPeriodAttribute(
            final ProfileAttribute attribute,
            final ProfileAttributeConfiguration attributeCfg,
            final ArrayListMultimap<String, ProfileValidationErrorMessage> validationErrors) {

        // Each value of a period attribute is parsed and checked on its own, with errors filed
        // under the configured name.
        for (String value : attribute.getValues()) {
            validateMonthYear(attributeCfg.getName(), value, validationErrors);
        }
    }

    private void validateMonthYear(
            final String name,
            final String periodString,
            final ArrayListMultimap<String, ProfileValidationErrorMessage> validationErrors) {

        // Parse failures surface as IllegalArgumentException and become VALUE_INVALID. A parsed
        // period without an end date is open-ended and skips the order check; a start after the
        // end gives FROM_DATE_AFTER_TO_DATE.
        try {
            final ProfileAttributePeriod period = ProfileAttributePeriod
                    .fromMonthYearPeriodString(periodString);

            final DateTime to = period.getTo();
            if ((to != null) && (period.getFrom().isAfter(to))) {
                validationErrors.put(
                        name,
                        new ProfileValidationErrorMessage(
                                ProfileValidationErrorCode.FROM_DATE_AFTER_TO_DATE,
                                "From-date have not to be after to-date.",
                                ImmutableMap.of("value", periodString)));
            }

        } catch (IllegalArgumentException e) {
            validationErrors
                    .put(
                            name,
                            new ProfileValidationErrorMessage(
                                    ProfileValidationErrorCode.VALUE_INVALID,
                                    "Period '" + periodString + "' is invalid. Expected following pattern: "
                                            + "mm/YYYY-{mm/YYYY|today}. E.g.: \n12/2014-today\n02/2011-07/2015",
                                    ImmutableMap.of("value", periodString)));
        }
    }

    private void validateSelectAttribute(
            final ProfileAttribute attribute,
            final ProfileAttributeConfiguration attributeCfg,
            final ArrayListMultimap<String, ProfileValidationErrorMessage> validationErrors) {
        final ImmutableList<String> allowedValues = attributeCfg.getValues();
        // Submitted values must match an allowed value exactly, case included, while the
        // configuration duplicate check ignores case. An empty allowed list skips the check.
        if (!CollectionUtil.isEmpty(allowedValues)) {
            for (String value : attribute.getValues()) {
                if (!allowedValues.contains(value)) {
                    validationErrors.put(
                            attribute.getName(),
                            new ProfileValidationErrorMessage(
                                    ProfileValidationErrorCode.VALUE_INVALID,
                                    "Value '" + value + "' is not valid.",
                                    ImmutableMap.of("value", value)));
                }
            }
        }
    }

    private void validateTextAttribute(
            final ProfileAttribute attribute,
            final ProfileAttributeConfiguration attributeCfg,
            final ArrayListMultimap<String, ProfileValidationErrorMessage> validationErrors) {
        final Integer maxLength = attributeCfg.getMaxLength();
        // Length counts Java chars. For example, maxLength 5 and value "abcdef" (6 chars) gives
        // VALUE_TOO_LONG, with both maxLength and value as parameters.
        if (maxLength != null) {
            final int l = maxLength.intValue();
            for (String value : attribute.getValues()) {
                if (value.length() > l) {
                    validationErrors.put(
                            attribute.getName(),
                            new ProfileValidationErrorMessage(
                                    ProfileValidationErrorCode.VALUE_TOO_LONG,
                                    "Value '" + value + "' is too long (max length: " + l + ").",
                                    ImmutableMap.of("maxLength", maxLength.toString(), "value", value)));
                }
            }
        }
    }

    /**
     * For sections that are not marked multiple, decides whether the incoming block may be stored
     * and may move it to another order index; blocks of multiple sections pass through unchanged.
     * It records SECTION_NOT_EXISTS or TOO_MANY_SECTION_BLOCKS in the multimap instead of
     * throwing, so callers can gather all errors.
     */
    @Nonnull
    private ProfileAttributeBlock validateAndFixBlockMultiplicity(
            final ProfileId profileId,
            final String sectionName,
            final ProfileAttributeBlock block,
            final ArrayListMultimap<String, ProfileValidationErrorMessage> validationErrors,
            final ProfileAttributesConfiguration visibleAttributesConfiguration) {

        final ProfileSectionConfiguration sectionConfiguration = visibleAttributesConfiguration
                .getSectionByName(sectionName);
        if (sectionConfiguration == null) {
            validationErrors.put(
                    sectionName,
                    new ProfileValidationErrorMessage(
                            ProfileValidationErrorCode.SECTION_NOT_EXISTS,
                            "Section '" + sectionName + "' not exists."));
            // The block is returned unchanged so later validation still runs and can add attribute
            // errors.
            return block;
        }
        // Only one block allowed per section!
        if (BooleanUtils.isTrue(sectionConfiguration.isMultiple())) {
            return block;
        }
        // Current blocks are read with the full stored configuration, not the caller's visible
        // one, so blocks holding only attributes hidden from the caller are still found.
        final ProfileSection currentSection = _profileReadWriteDataService.getProfileSection(
                profileId,
                ImmutableSet.of(sectionName),
                _profileReadWriteDataService.getAttributesConfiguration()).get(sectionName);
        final ImmutableList<ProfileAttributeBlock> currentBlocks = currentSection != null ? currentSection
                .getAttributeBlocks() : ImmutableList.<ProfileAttributeBlock> of();
        // A conflict exists when the section already has blocks and either it has more than one,
        // or the single block's order index differs from the incoming one. A new block with a null
        // index against one existing block counts as different.
        if (!currentBlocks.isEmpty()
                && ((currentBlocks.size() != 1) || (!Objects.equal(currentBlocks.get(0).getOrderIndex(),
                        block.getOrderIndex())))) {
            final ProfileAttributeBlock currentBlock = currentBlocks.get(0);
            // If the single existing block holds only attributes hidden from the caller, the
            // incoming attributes take over that block's index instead of failing. For example,
            // existing block 3 holding a hidden attribute plus an incoming block with a null index
            // become block 3. Saving then clears only the caller's visible, writable attributes at
            // index 3.
            if ((currentBlocks.size() == 1)
                    && onlyContainsInvisibleAttributes(currentBlock, visibleAttributesConfiguration)) {
                return new ProfileAttributeBlock(currentBlock.getOrderIndex(), block.getAttributes());
            }

            validationErrors.put(
                    sectionName,
                    new ProfileValidationErrorMessage(
                            ProfileValidationErrorCode.TOO_MANY_SECTION_BLOCKS,
                            "Only one section block is allowed."));
        }
        return block;
    }

    private boolean onlyContainsInvisibleAttributes(
            final ProfileAttributeBlock block,
            final ProfileAttributesConfiguration visibleAttributesConfiguration) {
        // An empty block returns false, so it never counts as invisible and never triggers the
        // index takeover.
        if (block.getAttributes().isEmpty()) {
            return false;
        }
        final ImmutableSet<String> visibleAttributeNames = visibleAttributesConfiguration.getAllAttributeNames();
        for (ProfileAttribute attribute : block.getAttributes()) {
            if (visibleAttributeNames.contains(attribute.getName())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public ProfileAttributeBlock saveProfileAttributeBlock(
            final ProfileId profileId,
            final String sectionName,
            final ProfileAttributeBlock block,
            final AuthorizationContext authContext) throws PermissionDeniedException,
    ProfileValidationException {
        // The visible configuration is computed once and used both for saving and for reloading,
        // so the returned block shows only attributes the caller may see.
        final ProfileAttributesConfiguration visibleAttributesConfiguration = getVisibleAttributesConfiguration(
                profileId,
                authContext);
        final ImmutableMap<String, Integer> newOrderIndexes = internalSaveProfileAttributeBlocks(
                profileId,
                ImmutableMap.of(sectionName, block),
                visibleAttributesConfiguration,
                authContext);
        // The internal save returns the order index the database used for each section. The
        // reloaded section is searched for the block with that index.
        final Integer newOrderIndex = newOrderIndexes.get(sectionName);
        if (newOrderIndex == null) {
            throw new IllegalStateException("Could not save the profile attributes");
        }
        final ProfileSection profileSection = _profileReadWriteDataService.getProfileSection(
                profileId,
                ImmutableSet.of(sectionName),
                visibleAttributesConfiguration).get(sectionName);
        if (profileSection == null) {
            throw new IllegalStateException("Can't load section of newly created profile attribute block");
        }
        for (ProfileAttributeBlock loadedBlock : profileSection.getAttributeBlocks()) {
            if (Objects.equal(loadedBlock.getOrderIndex(), newOrderIndex)) {
                return loadedBlock;
            }
        }
        throw new IllegalStateException("Can't load newly created profile attribute block");
    }


    @Override
    public void updateProfileAttributeSection(final ProfileId profileId, final String sectionName, final ImmutableList<ProfileAttributeBlock> updatedBlocks,
            final AuthorizationCheckContextWithUserId authContext) {
        // The edit permission is checked before the read-only check and the merge.
        authContext.check(profileId, StaticAction.PERSON_EDIT);
        validateNoReadOnlyAttributesAreUpdated(profileId, sectionName, authContext, updatedBlocks);

        // getProfileSection also requires the profile read role. Without an existing section the
        // updated blocks are used as given.
        final ProfileSection existingSection = this.getProfileSection(profileId, sectionName, authContext);
        // Blocks are merged by order index, so blocks absent from the update are kept. The whole
        // merged section is then validated and saved, not only the changed blocks.
        final ImmutableList<ProfileAttributeBlock> mergedBlocks = existingSection == null ? updatedBlocks : mergeBlocks(existingSection.getAttributeBlocks(), updatedBlocks);
        this.checkProfileSectionValid(profileId, sectionName, mergedBlocks, authContext);
        this._profileReadWriteDataService.saveProfileSection(profileId, sectionName, mergedBlocks);
        // The save here is not wrapped in a transaction callback, and the event is posted only if
        // the save returns normally.
        this._eventBus.post(new ProfileAttributesChangedEvent(profileId.asPersonId()));
    }

    private void validateNoReadOnlyAttributesAreUpdated(final ProfileId profileId, final String sectionName, final AuthorizationCheckContextWithUserId authContext,
            final ImmutableList<ProfileAttributeBlock> updatedBlocks) {
        final ProfileAttributesConfiguration config = getVisibleAttributesConfiguration(profileId, authContext);
        final ProfileSectionConfiguration sectionConfig = config.getSectionByName(sectionName);
        if (sectionConfig == null) {
            throw new IllegalStateException("Trying to update a section that does not exist.");
        }

        // Managers may overwrite read-only attributes, so their read-only set is empty.
        final boolean isManager = authContext.may(authContext.getTenantId(), StaticPermissionAction.MANAGE);
        // Only attributes whose readOnly flag is exactly TRUE count; null means writable. Unlike
        // the block save path, which silently drops read-only attributes, this path rejects the
        // whole update.
        final ImmutableSet<String> readOnlyAttributes = isManager ? ImmutableSet.of() :
                sectionConfig.getAttributes().stream().filter(attributeConfig -> Boolean.TRUE.equals(attributeConfig.isReadOnly())).map(ProfileAttributeConfiguration::getName)
                        .collect(ImmutableSet.toImmutableSet());
        final boolean updatedBlocksContainReadOnlyAttributes = updatedBlocks.stream()
                .flatMap(block -> block.getAttributes().stream().map(ProfileAttribute::getName))
                .anyMatch(readOnlyAttributes::contains);
        if (updatedBlocksContainReadOnlyAttributes) {
            throw new IllegalStateException("Trying to update readOnly attribute.");
        }
    }

    @Nonnull
    private ImmutableList<ProfileAttributeBlock> mergeBlocks(final ImmutableList<ProfileAttributeBlock> existingBlocks,
            final ImmutableList<ProfileAttributeBlock> updatedBlocks) {
        // Blocks are keyed by order index, and the union keeps every index from either side. A
        // block whose merge returns null because nothing with a value is left is dropped from the
        // result.
        final Map<Integer, ProfileAttributeBlock> updatedBlocksByIndex = Lists.toMap(updatedBlocks, ProfileAttributeBlock::getOrderIndex);
        final Map<Integer, ProfileAttributeBlock> existingBlocksByIndex = Lists.toMap(existingBlocks, ProfileAttributeBlock::getOrderIndex);
        final Set<Integer> allBlockIndices = Sets.union(existingBlocksByIndex.keySet(), updatedBlocksByIndex.keySet());
        return allBlockIndices.stream()
                .map(index -> mergeBlock(existingBlocksByIndex.get(index), updatedBlocksByIndex.get(index)))
                .filter(java.util.Objects::nonNull)
                .collect(ImmutableList.toImmutableList());
    }

    @CheckForNull
    private ProfileAttributeBlock mergeBlock(@Nullable final ProfileAttributeBlock existingBlock, @Nullable final ProfileAttributeBlock updatedBlock) {
        // When only one side is present, that side is used as it is: a new block as submitted, an
        // untouched block as stored.
        if (existingBlock == null) {
            return updatedBlock;
        }
        if (updatedBlock == null) {
            return existingBlock;
        }
        final Integer existingIndex = existingBlock.getOrderIndex();
        final Integer updatedIndex = updatedBlock.getOrderIndex();
        if (!Objects.equal(existingIndex, updatedIndex)) {
            throw new IllegalStateException("Trying to merge two blocks with different indices!");
        }
        final ImmutableList<ProfileAttribute> existingAttributes = existingBlock.getAttributes();
        final ImmutableList<ProfileAttribute> updatedAttributes = updatedBlock.getAttributes();
        // Per attribute name, the updated attribute replaces the existing one, and attributes only
        // in the existing block stay. For example, existing {a:[x], b:[y]} with update {b:[""],
        // c:[z]} merges to {a:[x], c:[z]}, because b no longer has a non-empty value.
        final Map<String, ProfileAttribute> existingAttributesByName = Lists.toMap(existingAttributes, ProfileAttribute::getName);
        final Map<String, ProfileAttribute> updatedAttributesByName = Lists.toMap(updatedAttributes, ProfileAttribute::getName);
        final Set<String> allAttributeNames = Sets.union(existingAttributesByName.keySet(), updatedAttributesByName.keySet());
        final ImmutableList<ProfileAttribute> mergedAttributes = allAttributeNames.stream()
                .map(name -> MoreObjects.firstNonNull(updatedAttributesByName.get(name), existingAttributesByName.get(name)))
                .filter(this::hasValues)
                .collect(ImmutableList.toImmutableList());
        // A block left with no attributes becomes null and disappears from the merged list, so
        // saving removes it.
        return mergedAttributes.size() == 0 ? null : new ProfileAttributeBlock(existingIndex, mergedAttributes);
    }

    private boolean hasValues(final ProfileAttribute attribute) {
        // A value list made only of empty strings counts as having no value, for example [""] or
        // [].
        return attribute.getValues().stream().anyMatch(value -> !value.isEmpty());
    }

    private void checkProfileSectionValid(final ProfileId profileId, final String sectionName, final ImmutableList<ProfileAttributeBlock> blocks,
            final AuthorizationCheckContext authContext) throws ProfileValidationException, IllegalArgumentException {
        final ProfileAttributesConfiguration config = getVisibleAttributesConfiguration(profileId, authContext);
        final ProfileSectionConfiguration sectionConfig = config.getSectionByName(sectionName);
        if (sectionConfig == null) {
            throw new IllegalArgumentException("Section " + sectionName + " does not exist.");
        }
        // Only an explicit false limits a section to one block here; a null multiple flag allows
        // several. validateAndFixBlockMultiplicity instead treats null as single.
        if (Boolean.FALSE.equals(sectionConfig.isMultiple()) && blocks.size() > 1) {
            throw new IllegalArgumentException("Section " + sectionName + " can't have multiple blocks!");
        }

        final ArrayListMultimap<String, ProfileValidationErrorMessage> errors = ArrayListMultimap.create();
        // Every block is checked against the same visible configuration, and all errors are thrown
        // together.
        blocks.forEach(block -> validateAttributeBlock(sectionName, block, errors, config));
        if (!errors.isEmpty()) {
            throw new ProfileValidationException(ImmutableListMultimap.copyOf(errors));
        }
    }



    @Override
    public void saveProfileAttributeBlocksFromRegistration(
            final ProfileId profileId,
            final ImmutableMap<String, ProfileAttributeBlock> blocks,
            final AuthorizationContext authContext)
            throws PermissionDeniedException, ProfileValidationException {
        // Registration saves are validated against the registration subset, so only attributes
        // offered at registration are accepted.
        final ProfileAttributesConfiguration registrationAttributesConfiguration = getAttributesConfigurationForRegistration(authContext);
        internalSaveProfileAttributeBlocks(profileId, blocks, registrationAttributesConfiguration, authContext);
    }

    @Nonnull
    private ImmutableMap<String, Integer> internalSaveProfileAttributeBlocks(
            final ProfileId profileId,
            final ImmutableMap<String, ProfileAttributeBlock> blocks,
            final ProfileAttributesConfiguration visibleAttributesConfiguration,
            final AuthorizationContext authContext)
            throws PermissionDeniedException, ProfileValidationException {
        authContext.check(profileId, StaticAction.PERSON_EDIT);

        // Validation may move a block to another order index, so the returned blocks, not the
        // submitted ones, are filtered and saved.
        final ImmutableMap<String, ProfileAttributeBlock> blocksFixed = validateAttributeBlocks(profileId, blocks, visibleAttributesConfiguration);
        final boolean isManager = authContext.may(authContext.getTenantId(), StaticPermissionAction.MANAGE);
        final HashMap<String, ProfileAttributeBlock> blocksFiltered = new HashMap<>();
        for (Map.Entry<String, ProfileAttributeBlock> sectionBlock : blocksFixed.entrySet()) {
            // For non-managers, read-only attributes are dropped; for everyone, attributes outside
            // the visible configuration are dropped. A block left empty is refused outright
            // instead of being saved as a no-op.
            final ProfileAttributeBlock blockFiltered = filterReadOnlyAttributes(sectionBlock.getValue(), visibleAttributesConfiguration, isManager);
            if (blockFiltered.getAttributes().isEmpty()) {
                throw new IllegalArgumentException("You cannot save a block that only contains read-only attributes");
            }
            blocksFiltered.put(sectionBlock.getKey(), blockFiltered);
        }

        // All sections are written in one doInTransaction callback, together with the person's
        // modify date.
        final ImmutableMap<String, Integer> newOrderIndexes = _transactionHelper
                .doInTransaction(status -> {
                    final ImmutableMap.Builder<String, Integer> resultBuilder = ImmutableMap.builder();
                    for (Map.Entry<String, ProfileAttributeBlock> sectionBlockEntry : blocksFiltered
                            .entrySet()) {
                        final String sectionName = sectionBlockEntry.getKey();
                        final ProfileAttributeBlock block = sectionBlockEntry.getValue();
                        final Integer orderIndex = block.getOrderIndex();
                        // A non-null index means replacing a block. Only attributes the caller can
                        // see, and unless a manager can also write, are deleted at that index
                        // before inserting. Hidden or read-only attributes in the same block
                        // therefore survive.
                        if (orderIndex != null) {
                            _profileReadWriteDataService.deleteVisibleAndWritableProfileBlockAttributes(
                                    profileId,
                                    sectionName,
                                    visibleAttributesConfiguration,
                                    orderIndex,
                                    isManager);
                        }
                        // The insert returns the order index actually used, which is how a new
                        // block with a null index learns its position.
                        final int dbOrderIndex = _profileReadWriteDataService.insertProfileAttributeBlock(
                                profileId,
                                sectionName,
                                block);
                        resultBuilder.put(sectionName, dbOrderIndex);
                    }

                    _personReadWriteDataService.updatePersonModifyDate(profileId.asPersonId(), _clock.nowDate());

                    return resultBuilder.build();
                });

        // Posted only after doInTransaction returns normally, outside the transaction callback.
        _eventBus.post(new ProfileAttributesChangedEvent(profileId.asPersonId()));

        return newOrderIndexes;
    }

    @Nonnull
    private ImmutableMap<String, ProfileAttributeBlock> validateAttributeBlocks(
            final ProfileId profileId,
            final ImmutableMap<String, ProfileAttributeBlock> blocks,
            final ProfileAttributesConfiguration visibleAttributesConfiguration) throws ProfileValidationException {

        final ArrayListMultimap<String, ProfileValidationErrorMessage> validationErrors = ArrayListMultimap.create();

        final ImmutableMap.Builder<String, ProfileAttributeBlock> fixedAttributeBlocks = ImmutableMap.builder();
        for (Map.Entry<String, ProfileAttributeBlock> sectionBlock : blocks.entrySet()) {
            final String sectionName = sectionBlock.getKey();
            // Each block is first checked for multiplicity, which may change its index, and is
            // then validated in that form. Errors from all sections are collected before the
            // single throw.
            final ProfileAttributeBlock fixedBlock =
                    validateAndFixBlockMultiplicity(profileId,
                            sectionName,
                            sectionBlock.getValue(),
                            validationErrors,
                            visibleAttributesConfiguration);
            validateAttributeBlock(sectionName, fixedBlock, validationErrors, visibleAttributesConfiguration);
            fixedAttributeBlocks.put(sectionName, fixedBlock);
        }

        if (!validationErrors.isEmpty()) {
            throw new ProfileValidationException(ImmutableListMultimap.copyOf(validationErrors));
        }

        return fixedAttributeBlocks.build();
    }

    @Override
    public ImmutableListMultimap<String, ProfileValidationErrorMessage> validateRegistrationProfileAttributes(
            final ImmutableMap<String, ProfileAttributeBlock> blocks) {
        // Validates against the registration subset seen by a not-logged-in caller and returns
        // errors instead of throwing, so a registration form can display them.
        final ProfileAttributesConfiguration attributesConfiguration = getAttributesConfigurationForRegistration(
                null);
        final ArrayListMultimap<String, ProfileValidationErrorMessage> result = ArrayListMultimap.create();
        for (Map.Entry<String, ProfileAttributeBlock> sectionBlock : blocks.entrySet()) {
            validateAttributeBlock(sectionBlock.getKey(), sectionBlock.getValue(), result, attributesConfiguration);
        }

        // Sections not submitted at all still have their required attributes reported, since a
        // registrant may skip a whole section.
        for (ProfileSectionConfiguration sectionConfig : attributesConfiguration.getSections()) {
            if (!blocks.containsKey(sectionConfig.getName())) {
                validateRequiredBlockAttributes(sectionConfig, ImmutableSet.<String> of(), result);
            }
        }
        return ImmutableListMultimap.copyOf(result);
    }

    @Nonnull
    private ProfileAttributeBlock filterReadOnlyAttributes(final ProfileAttributeBlock block,
            final ProfileAttributesConfiguration visibleAttributesConfiguration, final boolean isManager) {
        final ImmutableList<ProfileAttribute> attributesFiltered = FluentIterable.from(block.getAttributes())
                .filter(new NullIsFalsePredicate<ProfileAttribute>() {
            @Override
            protected boolean applySafe(final ProfileAttribute attribute) {
                final ProfileAttributeConfiguration attributeCfg = visibleAttributesConfiguration
                        .getAttributeByName(attribute.getName());
                return (attributeCfg != null) && (isManager
                        || (BooleanUtils.isNotTrue(attributeCfg.isReadOnly())));
            }
        }).toList();
        // The order index is kept, so the filtered block still replaces the same stored block.
        return new ProfileAttributeBlock(block.getOrderIndex(), attributesFiltered);
    }

    @Override
    public ImmutableMap<String, Object> getProfileAttributesDefaultTranslations() {
        // Default translations map raw names to themselves: each section name, attribute name and
        // configured value, except period attributes, which map to "Period". Equal keys overwrite
        // each other in the hash map, so the last one written wins.
        final Map<String, String> result = Maps.newHashMap();
        final ProfileAttributesConfiguration config = _profileReadWriteDataService.getAttributesConfiguration();
        for (ProfileSectionConfiguration section : config.getSections()) {
            result.put(section.getName(), section.getName());
            for (ProfileAttributeConfiguration attribute : section.getAttributes()) {
                if (attribute.getType() == ProfileAttributeType.MONTH_YEAR_PERIOD) {
                    result.put(attribute.getName(), "Period");
                } else {
                    result.put(attribute.getName(), attribute.getName());
                }

                final ImmutableList<String> values = attribute.getValues();
                if (!CollectionUtil.isEmpty(values)) {
                    for (String value : values) {
                        result.put(value, value);
                    }
                }
            }
        }
        // The translations are nested under one fixed key.
        return ImmutableMap.<String, Object> of("profileAttribute", result);
    }


    /**
     * Tells the two role lists of sections and attributes apart: visibleFor is matched against the
     * viewer, availableFor against the profile owner.
     */
    private enum RoleConfigType {
        VISIBLE_FOR, AVAILABLE_FOR;
    }

    @Nonnull
    private ImmutableSet<Role> toRoleSet(@Nullable final ImmutableSet<String> roles,
            final ImmutableMap<String, ? extends Role> allPersonAndStaticRoles) {
        if (CollectionUtil.isEmpty(roles)) {
            return ImmutableSet.of();
        }
        // Names missing from the role map become null through the forMap default and are then
        // filtered out, so unknown names in the configuration are ignored.
        return FluentIterable.from(roles)
                .transform(Functions.<String, Role> forMap(allPersonAndStaticRoles, null))
                .filter(Predicates.<Role> notNull())
                .toSet();
    }

    @Nonnull
    private ImmutableSetMultimap<RoleConfigType, Role> getConfiguredRolesFromConfig(
            final ProfileAttributesConfiguration configuration) {
        // Collects every role that any section or attribute refers to, per list type, with the set
        // multimap removing duplicates. Authorization contexts are then asked only about these
        // roles.
        final ImmutableSetMultimap.Builder<RoleConfigType, Role> builder = ImmutableSetMultimap.builder();

        final ImmutableMap<String, ? extends Role> allPersonAndStaticRoles =
                this._personRoleService.getAllPersonAndStaticRoles();
        for (ProfileSectionConfiguration section : configuration.getSections()) {

            builder.putAll(RoleConfigType.VISIBLE_FOR,
                    toRoleSet(section.getVisibleFor(), allPersonAndStaticRoles));
            builder.putAll(RoleConfigType.AVAILABLE_FOR,
                    toRoleSet(section.getAvailableFor(), allPersonAndStaticRoles));
            for (ProfileAttributeConfiguration attribute : section.getAttributes()) {
                builder.putAll(
                        RoleConfigType.VISIBLE_FOR,
                        toRoleSet(attribute.getVisibleFor(), allPersonAndStaticRoles));
                builder.putAll(
                        RoleConfigType.AVAILABLE_FOR,
                        toRoleSet(attribute.getAvailableFor(), allPersonAndStaticRoles));
            }
        }
        return builder.build();
    }

    private boolean isNeededRolesFulfilled(
            @Nullable final ImmutableSet<String> neededRoles,
            final ImmutableSet<String> roles) {
        // No needed roles means unrestricted; otherwise one shared role is enough. For example,
        // needed {ADMIN, HR} with roles {HR} gives true, and with roles {} gives false.
        if (CollectionUtil.isEmpty(neededRoles)) {
            return true;
        } else {
            return !Sets.intersection(neededRoles, roles).isEmpty();
        }
    }

    @Nonnull
    private ProfileAttributesConfiguration filterRolesSectionAndAttributes(
            final ImmutableSet<Role> profileRoles,
            final ImmutableSet<Role> viewerRoles,
            final ProfileAttributesConfiguration config) {
        // A section survives only when both of its own role conditions hold, and it then keeps
        // only attributes whose conditions also hold. A section left without attributes is
        // dropped; modules are copied unchanged.
        final ImmutableList.Builder<ProfileSectionConfiguration> sectionBuilder = ImmutableList.builder();

        final ImmutableSet<String> viewerRolenames = FluentIterable.from(viewerRoles).transform(Role.TO_NAME).toSet();
        final ImmutableSet<String> profileRolenames = FluentIterable.from(profileRoles).transform(Role.TO_NAME).toSet();

        for (ProfileSectionConfiguration section : config.getSections()) {
            if (isNeededRolesFulfilled(section.getVisibleFor(), viewerRolenames)
                    && isNeededRolesFulfilled(section.getAvailableFor(), profileRolenames)) {
                final ImmutableList.Builder<ProfileAttributeConfiguration> attributeBuilder =
                        ImmutableList.builder();
                for (ProfileAttributeConfiguration attribute : section.getAttributes()) {
                    if (isNeededRolesFulfilled(attribute.getVisibleFor(), viewerRolenames)
                            && isNeededRolesFulfilled(attribute.getAvailableFor(), profileRolenames)) {
                        attributeBuilder.add(attribute);
                    }
                }
                final ImmutableList<ProfileAttributeConfiguration> visibleAttributes = attributeBuilder.build();
                if (!visibleAttributes.isEmpty()) {
                    sectionBuilder.add(new ProfileSectionConfiguration(
                            section.getType(),
                            section.getName(),
                            visibleAttributes,
                            section.getVisibleFor(),
                            section.getAvailableFor(),
                            section.isMultiple()));
                }
            }
        }
        return new ProfileAttributesConfiguration(config.getModules(), sectionBuilder.build());
    }

    @Override
    public ProfileAttributesConfiguration getVisibleAttributesConfiguration(
            final ProfileId id,
            final AuthorizationCheckContext authContext) {

        // With an id, the batch method handles the single profile, and a profile that cannot be
        // resolved yields the empty configuration.
        if (id != null) {
            return this.getVisibleAttributesConfigurations(ImmutableSet.of(id), authContext).get(id);
        }

        // Without a profile there is no owner to test availableFor against, so the caller's own
        // authorities stand in for both lists.
        final ProfileAttributesConfiguration allConfiguration = _profileReadWriteDataService
                .getAttributesConfiguration();

        final ImmutableSetMultimap<RoleConfigType, Role> configuredRoles = this.getConfiguredRolesFromConfig(allConfiguration);
        final ImmutableSet<Role> visibleForRoles = configuredRoles.get(RoleConfigType.VISIBLE_FOR);
        final ImmutableSet<Role> availableForRoles = configuredRoles.get(RoleConfigType.AVAILABLE_FOR);

        return this.filterRolesSectionAndAttributes(
                authContext.hasAuthorities(null, availableForRoles),
                authContext.hasAuthorities(null, visibleForRoles),
                allConfiguration);
    }

    @Override
    public ImmutableMap<ProfileId, ProfileAttributesConfiguration> getVisibleAttributesConfigurations(
            final Set<ProfileId> ids,
            final AuthorizationCheckContext authContext) {

        // Only items that are profile items are indexed, and uniqueIndex throws if two share an
        // id.
        final ImmutableMap<ProfileId, ProfileItem> profiles = FluentIterable
                .from(_itemService.getByIds(ids).values())
                .filter(ProfileItem.class)
                .uniqueIndex(ProfileItem.TO_ID);

        final ProfileAttributesConfiguration allConfiguration = _profileReadWriteDataService
                .getAttributesConfiguration();

        final ImmutableSetMultimap<RoleConfigType, Role> configuredRoles = this.getConfiguredRolesFromConfig(allConfiguration);
        final ImmutableSet<Role> visibleForRoles = configuredRoles.get(RoleConfigType.VISIBLE_FOR);
        final ImmutableSet<Role> availableForRoles = configuredRoles.get(RoleConfigType.AVAILABLE_FOR);

        // Owner roles come from a person-independent context, so the availableFor result does not
        // depend on who asks. visibleFor is judged by the caller's context for each profile.
        final PersonIndependentAuthorizationContext commonContext = _authorizationContextProvider.getPersonIndependentAuthorizationContext();

        // Yields one entry per requested id.
        return FluentIterable.from(ids).toMap(new NullPermeableFunction<ProfileId, ProfileAttributesConfiguration>() {

            @Override
            protected ProfileAttributesConfiguration applySafe(final ProfileId id) {
                final ProfileItem profile = profiles.get(id);
                if (profile != null) {
                    // The first set holds the availableFor roles the owner has, the second the
                    // visibleFor roles the caller has on this profile.
                    return filterRolesSectionAndAttributes(
                            commonContext.hasAuthorities(profile, profile.getPerson(), NO_ROLES, availableForRoles),
                            authContext.hasAuthorities(profile, visibleForRoles),
                            allConfiguration);
                } else {
                    return EMPTY_ATTRIBUTES_CONFIGURATION;
                }
            }
        });
    }

    @Override
    public ProfileAttributes getVisibleAttributesById(final ProfileId profileId,
            final AuthorizationCheckContext authContext) {
        // Without the read role the result is null instead of an exception, matching how
        // getProfileById treats profiles the viewer may not read.
        if (!authContext.may(ProfileReadRole.of(profileId))) {
            return null;
        }
        return _profileReadWriteDataService
                .getProfileAttributesByProfileId(profileId, getVisibleAttributesConfiguration(profileId, authContext));
    }


    @Override
    public void saveProfileImage(
            final ProfileId profileId,
            final MultipartFile image,
            final AuthorizationCheckContext authContext)
            throws PermissionDeniedException, InvalidIdServiceException, IOException {

        final PersonId personId = profileId.asPersonId();
        final ProfileItem profileItem = InvalidIdServiceException
                .check(_personService.getProfileItemByPersonId(personId));
        // Both edit actions are checked against the profile item before the upload is inspected.
        authContext.check(
                profileItem,
                ImmutableSet.of(StaticAction.PERSON_EDIT, StaticAction.PERSON_EDIT_IMAGE));
        // Validation reads the upload's input stream to measure the image and closes it; the
        // stream used for storing is requested again afterwards.
        validateProfileImage(image);

        final DBPerson person = profileItem.getPerson();
        final String oldImage = person.getImage();
        
        final String ext = _storageServerHelper.getExtension(image.getOriginalFilename());
        // Each upload gets a random file name, so the new image never overwrites the old file
        // before the person record points to it.
        final String filename = StorageServerUtil.createRandomFilenameOfProfileImage(personId, ext);

        final String contentType = image.getContentType();
        // The declared content type is preferred for the format name. The file name is used only
        // when the content type is null or maps to no format.
        final String contentFormatType = contentType != null ? StorageServerUtil.getFormatNameFromContentType(contentType) : null;
        final String formatTypeInput = contentFormatType != null ? contentFormatType : _storageServerHelper.getFormatNameFromFilename(image.getOriginalFilename());
        final SaveImageResult saveResult = _storageServerHelper.saveFileOnStorageServer(
                image.getInputStream(),
                formatTypeInput,
                ImageType.USER_IMAGE.getPath(),
                filename,
                StorageServerHelper.DEFAULT_IMAGE_SIZES,
                true);

        // If storing fails nothing has been changed yet, so the person keeps the old image.
        if (!saveResult.isOk()) {
            throw new ServiceException("Failed to save profile image for " + profileId
                    + ". Failure message from storageserver is: " + saveResult.getMessage());
        }

        // If updating the person fails, the newly stored file is deleted so it does not remain
        // unreferenced on the storage server, and the error is rethrown.
        try {
            this._personService.updateImage(personId, filename);
        } catch (final ServiceException e) {
            this._storageServerHelper.deleteFileOnStorageServer(ImageType.USER_IMAGE.getPath(), filename);
            throw e;
        }

        // The old file is removed only after the person points to the new one. A person without a
        // previous image skips this step.
        if (oldImage != null) {
            this._storageServerHelper.deleteFileOnStorageServer(ImageType.USER_IMAGE.getPath(), oldImage);
        }
    }

    @Override
    public void deleteProfileImage(
            final ProfileId profileId,
            final AuthorizationCheckContext authContext)
            throws ServiceException, ValidatableException {
        final PersonId personId = profileId.asPersonId();
        final ProfileItem profileItem = InvalidIdServiceException
                .check(this._personService.getProfileItemByPersonId(personId));
        authContext.check(
                profileItem,
                ImmutableSet.of(StaticAction.PERSON_EDIT, StaticAction.PERSON_EDIT_IMAGE));
        // Removal is delegated to the person service after the same lookup and permission check
        // used for saving.
        this._personService.removeImage(personId);
    }

    private void validateProfileImage(final MultipartFile file) throws ProfileValidationException, IOException {
        // All three checks run even when an earlier one fails, so the client gets every problem at
        // once. Errors are keyed by the original file name.
        final ArrayListMultimap<String, ProfileValidationErrorMessage> validationErrors = ArrayListMultimap.create();
        final String filename = file.getOriginalFilename();
        if (!isContentTypeAcceptable(filename)) {
            validationErrors.put(
                    filename,
                    new ProfileValidationErrorMessage(
                            ProfileValidationErrorCode.IMAGE_TYPE_INVALID,
                            "File is not a JPG, PNG or GIF file."));
        }
        if (!isFileSizeAcceptable(file.getSize())) {
            validationErrors.put(
                    filename,
                    new ProfileValidationErrorMessage(
                            ProfileValidationErrorCode.IMAGE_SIZE_TOO_LARGE,
                            "File size too large."));
        }
        if (!isValidDimension(file.getInputStream())) {
            validationErrors.put(
                    filename,
                    new ProfileValidationErrorMessage(
                            ProfileValidationErrorCode.IMAGE_DIMESIONS_TOO_LARGE,
                            "File dimensions too large."));
        }
        if (!validationErrors.isEmpty()) {
            throw new ProfileValidationException(ImmutableListMultimap.copyOf(validationErrors));
        }
    }

    private boolean isFileSizeAcceptable(final long fileSize) {
        // Size in bytes is compared against the configured maximum, and a file of exactly that
        // size passes.
        return fileSize <= _settings.getImageMaxFileSize();
    }

    protected boolean isContentTypeAcceptable(final String filename) {
        // Judges only the name: the part after the last character with code 46, lower-cased, must
        // be in the accepted set. If that character does not occur, lastIndexOf returns -1 and the
        // whole lower-cased name is compared.
        final String type = filename.substring(filename.lastIndexOf(46) + 1).toLowerCase();
        return _acceptableImageUploadTypes.contains(type);
    }

    private boolean isValidDimension(final InputStream inputStream) {
        try {
            // Reads only the header through the first ImageIO reader that recognizes the stream,
            // to get the width and height of image 0.
            final ImageInputStream iis = ImageIO.createImageInputStream(inputStream);
            ImageReader reader = null;
            try {
                reader = Iterators.getNext(ImageIO.getImageReaders(iis), null);
                if (reader != null) {
                    reader.setInput(iis);
                    // The product is computed as a long because width times height can exceed the
                    // int range; for example, 50000 x 50000 = 2,500,000,000. The limit is
                    // inclusive.
                    return (long) reader.getWidth(0) * reader.getHeight(0) <= 16000000L;
                }
            } finally {
                // The finally block disposes the reader and closes both streams on every path,
                // including the early return.
                if (reader != null) {
                    reader.dispose();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (iis != null) {
                    iis.close();
                }
            }
        } catch (final IOException e) {
            // Unreadable metadata is logged and the image is rejected.
            LOG.error("image meta data could not be read." + e.getMessage(), e);
            return false;
        }

        // Reached when no ImageIO reader recognizes the data; such a file passes this check and is
        // judged only by the name and size checks.
        return true;
    }

    @Override
    public ProfileSection getProfileSection(
            final ProfileId profileId,
            final String sectionName,
            final AuthorizationCheckContextWithUserId authContext) {
        // The read role is checked before loading, and the section is loaded through the caller's
        // visible configuration, so hidden attributes are left out. The result is null when the
        // returned map has no entry for the section.
        authContext.check(ProfileReadRole.of(profileId));
        ProfileAttributesConfiguration visibleAttrConfig = getVisibleAttributesConfiguration(profileId, authContext);
        return _profileReadWriteDataService
                .getProfileSection(profileId, ImmutableSet.of(sectionName), visibleAttrConfig)
                .get(sectionName);
    }

    @Override
    public int deleteVisibleAndWritableProfileBlockAttributes(
            final ProfileId profileId,
            final String sectionName,
            final int orderIndex,
            final AuthorizationContext authCtx) {
        authCtx.check(profileId, StaticAction.PERSON_EDIT);
        final ProfileAttributesConfiguration visibleAttributesConfiguration = getVisibleAttributesConfiguration(
                profileId,
                authCtx);
        // Managers may also delete read-only attributes; attributes hidden from the caller are
        // never deleted here.
        final boolean isManager = authCtx.may(authCtx.getTenantId(), StaticPermissionAction.MANAGE);
        final int deletedEntries = _profileReadWriteDataService.deleteVisibleAndWritableProfileBlockAttributes(
                profileId,
                sectionName,
                visibleAttributesConfiguration,
                orderIndex,
                isManager);
        // The event is posted only when something was actually deleted.
        if (deletedEntries > 0) {
            this._eventBus.post(new ProfileAttributesChangedEvent(profileId.asPersonId()));
        }

        return deletedEntries;
    }

    @Override
    public ImmutableListMultimap<ProfileId, ProfileSection> getVisibleSections(
            final Set<ProfileId> ids,
            final AuthorizationCheckContext authCtx) {
        // The read role is required for every requested profile, in one check.
        authCtx.check(ids.stream().map(ProfileReadRole::of).collect(ImmutableSet.toImmutableSet()));
        final ImmutableMap<ProfileId, ProfileAttributesConfiguration> attributesConfigurations = getVisibleAttributesConfigurations(
                ids,
                authCtx);
        final ImmutableMap<ProfileId, ProfileAttributes> profileAttributesByProfileId = _profileReadWriteDataService
                .getProfileAttributesByProfileId(attributesConfigurations);
        final ImmutableListMultimap.Builder<ProfileId, ProfileSection> builder = ImmutableListMultimap
                .<ProfileId, ProfileSection> builder();
        // Only profiles present in the data service's result appear in the multimap.
        for (Map.Entry<ProfileId, ProfileAttributes> entry : profileAttributesByProfileId.entrySet()) {
            builder.putAll(
                    entry.getKey(),
                    entry.getValue().getSections());
        }

        return builder.build();
    }

    @Override
    public ImmutableListMultimap<ProfileId, ProfileAttribute> getVisibleAttributesForInternalUseOnly(
            final Set<ProfileId> ids,
            final Predicate<ProfileAttributeConfiguration> filterPredicate) {
        // No user context exists here, so a synthetic context holding only LOGGED_IN decides
        // visibleFor, and no read-role check is made.
        final AuthorizationCheckContext loggedInAuthContext = this._authorizationContextProvider
                .getAuthorizationCheckContextForRoles(null, ImmutableSet.of(StaticPredefinedRole.LOGGED_IN));
        final ImmutableMap<ProfileId, ProfileAttributesConfiguration> attributesConfigurations = getVisibleAttributesConfigurations(
                ids,
                loggedInAuthContext);
        return getVisibleAttributesWithoutProfileReadRoleCheck(filterPredicate, attributesConfigurations);
    }


    @Override
    public ImmutableListMultimap<ProfileId, ProfileAttribute> getVisibleAttributes(
            final Set<ProfileId> ids,
            final Predicate<ProfileAttributeConfiguration> filterPredicate,
            final AuthorizationCheckContext authCtx) {
        authCtx.check(ids.stream().map(ProfileReadRole::of).collect(ImmutableSet.toImmutableSet()));
        final ImmutableMap<ProfileId, ProfileAttributesConfiguration> attributesConfigurations = getVisibleAttributesConfigurations(
                ids,
                authCtx);
        return getVisibleAttributesWithoutProfileReadRoleCheck(filterPredicate, attributesConfigurations);
    }

    private ImmutableListMultimap<ProfileId, ProfileAttribute> getVisibleAttributesWithoutProfileReadRoleCheck(
            final Predicate<ProfileAttributeConfiguration> filterPredicate, final ImmutableMap<ProfileId, ProfileAttributesConfiguration> visibleAttributesConfigurations) {
        final ImmutableMap<ProfileId, ProfileAttributes> profileAttributesByProfileId = this._profileReadWriteDataService.getProfileAttributesByProfileId(visibleAttributesConfigurations);
        final ImmutableListMultimap.Builder<ProfileId, ProfileAttribute> builder = ImmutableListMultimap.builder();
        for (final Map.Entry<ProfileId, ProfileAttributes> entry : profileAttributesByProfileId.entrySet()) {
            // Falls back to the empty configuration when a profile has no entry, so attribute
            // lookups below return null instead of failing on a missing configuration.
            final ProfileAttributesConfiguration config = MoreObjects.firstNonNull(visibleAttributesConfigurations.get(entry.getKey()), EMPTY_ATTRIBUTES_CONFIGURATION);
            for (ProfileSection section : entry.getValue().getSections()) {
                for (ProfileAttributeBlock attributeBlock : section.getAttributeBlocks()) {
                    for (ProfileAttribute attribute : attributeBlock.getAttributes()) {
                        // The predicate receives null for attributes whose name is not in the
                        // visible configuration, so it must accept null.
                        if (filterPredicate.apply(config.getAttributeByName(attribute.getName()))) {
                            builder.put(entry.getKey(), attribute);
                        }
                    }
                }
            }
        }
        return builder.build();
    }
    
    @Override
    public void savePersonRoles(final ProfileId profileId, final Set<PersonRole> newRoles, final AuthorizationCheckContext authCtx) {
        // Delegates entirely; the role service receives the caller's context.
        this._personRoleService.savePersonRoles(profileId.asPersonId(), newRoles, authCtx);
    }


    @Override
    public Profile updateProfileNameSettings(
            final ProfileId profileId,
            final NameSettings profileData,
            final AuthorizationCheckContextWithUserId authContext) throws ValidatableException {
        authContext.check(profileId, StaticAction.PERSON_EDIT);

        final PersonId personId = profileId.asPersonId();
        // The last argument tells the person service whether users edit their own profile, by
        // comparing the caller's user id with the profile's person id.
        _personService.updateNameSettings(personId, new NameSettingsBean(personId, profileData), authContext.getUserId().equals(personId));
        // Reloaded so the response shows the new names; a null profile here becomes a generic
        // ServiceException.
        final Profile profile = getProfileById(profileId, authContext);
        if (profile != null) {
            return profile;
        }
        throw new ServiceException();
    }

    @Override
    public ProfilePersonalData getProfilePersonalData(final ProfileId profileId, final AuthorizationContext authContext)
            throws PermissionDeniedException, InvalidIdServiceException {
        authContext.check(profileId, StaticAction.PERSON_EDIT);

        final DBPerson person = _personService.getPersonByIdNotNull(profileId.asPersonId());

        // Unlike getProfileById, the stored birthday is returned without visibility reduction,
        // because the caller holds edit permission. The time zone falls back to the configured
        // default in the same way.
        return new ProfilePersonalData(
                person.getBirthday(),
                person.getBirthdayVisibility(),
                MoreObjects.firstNonNull(person.getTimeZone(), _settings.getDefaultTimeZone()));
    }


    @Override
    public ProfilePersonalData saveProfilePersonalData(
            final ProfileId profileId,
            final ProfilePersonalData profilePersonal,
            final AuthorizationContext authContext)
            throws PermissionDeniedException, InvalidIdServiceException, ValidatableException {
        authContext.check(profileId, StaticAction.PERSON_EDIT);

        // The command copies all three fields from the input: the birthday is converted to a
        // DateWithoutTimezone or stored as null, and time zone and visibility are passed as given.
        _personService.savePerson(profileId.asPersonId(), new PersonUpdateCommand() {

            @Override
            public DBPerson execute(final DBPerson person) {
                final Date birthday = profilePersonal.getBirthday();
                person.setBirthday(birthday != null ? new DateWithoutTimezone(birthday) : null);
                person.setTimeZone(profilePersonal.getTimezone());
                person.setBirthdayVisibility(profilePersonal.getBirthdayVisibility());
                return person;
            }
        }, PersonService.FeedMessageControl.GENERATE_FEED_MESSAGE);
        // Reading back runs the edit permission check again and applies the time zone default.
        return getProfilePersonalData(profileId, authContext);
    }
}
