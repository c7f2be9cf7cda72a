/*
 * Serves REST endpoints under /api/v1/person that read, update, block, list and configure persons.
 * Path ids arrive as ProfileId and are turned into PersonId before the person, profile teaser,
 * role and setting services are called. Read paths load a DBPerson or PersonTeaserModel, check
 * visibility or permissions through the authorization context, and build API models with
 * createPerson, createPersonDetails or the converter factories. Settings and translation-language
 * endpoints only accept the caller's own id, and the paged list keeps its length by putting
 * placeholders where the caller may not read a person.
 */
package de.braretix.connect.api.person.controller;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import de.braretix.connect.api.common.IdCustomEditors;
import de.braretix.connect.api.common.exception.NoSuchElementApiException;
import de.braretix.connect.api.common.exception.ResourceNotVisibleException;
import de.braretix.connect.api.common.exception.ValidationException;
import de.braretix.connect.api.common.model.ListSection;
import de.braretix.connect.api.common.model.ResponseStatus;
import de.braretix.connect.api.person.converter.DBPersonConverterFactory;
import de.braretix.connect.api.person.converter.PersonConverterFactory;
import de.braretix.connect.api.person.model.CurrentPerson;
import de.braretix.connect.api.person.model.Person;
import de.braretix.connect.api.person.model.PersonDetails;
import de.braretix.connect.api.person.model.ProfileAttributes;
import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.authorization.business.ProfileReadRole;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.service.UrlService;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.ValidatableException;
import de.braretix.onx.common.shared.model.ValidationError;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.business.PersonRoleService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.PersonSettingService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.profile.business.ProfileService;
import de.braretix.onx.profile.business.ProfileTeaserService;
import de.braretix.onx.translation.model.TranslationLanguage;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/person")
@Tag(name = "Person")
@ParametersAreNonnullByDefault
public class PersonController extends IdCustomEditors {
  private static final Logger LOG = LoggerFactory.getLogger(PersonController.class);

  @Autowired
  private PersonService _personService;
  @Autowired
  private PersonRoleService _personRoleService;
  @Autowired
  private ProfileTeaserService _profileTeaserService;
  @Autowired
  private Settings _settings;
  @Autowired
  private UrlService _urlService;
  @Autowired
  private I18nService _i18nService;
  @Autowired
  private DBPersonConverterFactory _dbPersonConverterFactory;
  @Autowired
  private PersonSettingService _settingService;
  @Autowired
  private ProfileService _profileService;
  @Autowired
  private PersonConverterFactory _personConverterFactory;

  /**
   * Detailed user data like in the user profile.
   *
   * @param profileId     the /ProfileId/ of the person to be displayed.
   * @param authContext   the AuthorizationCheckContextWithLocale
   * @param userFields    the requested fields; currently not evaluated.
   * @return PersonDetails  the public information about this person.
   */
  @RequestMapping(value = "/{personId}", method = RequestMethod.GET)
  @Nonnull
  @Operation(description = "Fetches a single person.")
  public PersonDetails getPersonDetails(@PathVariable("personId") final ProfileId profileId,
                                        @AuthorizedContext final AuthorizationCheckContextWithLocale authContext, @Nullable @RequestParam(value = "fields", required = false) final String userFields) {
    // The path variable is bound as a ProfileId and converted here, because the person service is
    // keyed by PersonId.
    final PersonId personId = profileId.asPersonId();
    final DBPerson dbPerson = _personService.getPersonById(personId);

    // A missing person becomes NoSuchElementApiException before any teaser is built, so the teaser
    // lookup below always receives a non-null DBPerson.
    if (dbPerson == null) {
      throw new NoSuchElementApiException();
    }

    final PersonTeaserModel person = _profileTeaserService.getPersonTeaserModelByDBPerson(dbPerson, authContext);

    // The teaser is built for the caller's authorization context, so a person that exists but that
    // this caller may not see is reported as not visible rather than as missing.
    if (!person.isVisible()) {
      throw new ResourceNotVisibleException();
    }

    LOG.debug("Returning profile data of person id " + personId);

    // The loaded DBPerson is passed on, so createPerson can add the email when the caller holds
    // PROFILE_GET_ALL_IDS.
    return createPersonDetails(person, dbPerson, authContext);
  }


  @PostMapping("/persons")
  @Nonnull
  @Operation(description = "Fetches details for requested persons.")
  public Set<Person> getPersonsDetails(@RequestBody final List<ProfileId> profileIds, @AuthorizedContext final AuthorizationCheckContextWithLocale authContext) {
    // Ids are collected into a set, so duplicates in the request body are looked up once, and an
    // empty body gives an empty lookup.
    final Set<PersonId> personIds = profileIds.stream()
      .map(ProfileId::asPersonId)
      .collect(Collectors.toUnmodifiableSet());
    // Only the values of the teaser map are converted, and they are gathered into an unmodifiable
    // set, so request order is not kept and ids with no teaser are simply absent from the result.
    return _profileTeaserService.getPersonTeasersByIds(personIds, authContext).values().stream()
      .map(_personConverterFactory.converter())
      .collect(Collectors.toUnmodifiableSet());
  }

  @RequestMapping(value = "/{personId}", method = RequestMethod.PUT)
  @CheckForNull
  @Operation(description = "Updates a single person. If the update was successful, but the person is not visible anymmore as a result of the update, null is returned.")
  public Person updatePerson(@PathVariable("personId") final ProfileId profileId, @RequestBody final Person person, @AuthorizedContext final AuthorizationCheckContextWithLocale authContext) {
    final PersonId personId = profileId.asPersonId();

    // The teaser is read in the caller's context, so a person the caller cannot see is treated the
    // same as a missing one.
    final PersonTeaserModel currentPerson = _profileTeaserService.getPersonTeaserById(personId, authContext);
    if (currentPerson == null) {
      throw new NoSuchElementApiException();
    }

    // Only the activation flag of the request body is applied; a null flag, or one equal to the
    // current state, leaves the account unchanged and returns the current teaser.
    final Boolean newIsActivated = person.isActivated();
    if (newIsActivated != null && newIsActivated != currentPerson.isActive()) {
      // After the change the teaser is read again, because the new activation state can change
      // whether the caller may still see the person; a null teaser then turns into a null
      // response.
      _personService.setAccountActivated(personId, newIsActivated, authContext);

      final PersonTeaserModel updatedPerson = _profileTeaserService.getPersonTeaserById(personId, authContext);

      // No DBPerson is passed here, so responses from updatePerson never carry an email.
      return updatedPerson != null ? createPerson(updatedPerson, null, authContext) : null;
    }

    return createPerson(currentPerson, null, authContext);
  }

  @RequestMapping(value = "/current", method = RequestMethod.GET)
  @Nonnull
  @Operation(description = "Fetches the current logged in person.")
  public CurrentPerson getLoggedInPersonDetails(@AuthorizedContext final AuthorizationCheckContextWithUserId authContext) {
    final PersonId id = authContext.getUserId();
    final DBPerson dbPerson = _personService.getPersonById(id);
    if (dbPerson != null) {
      // The tenant is optional in the context; without one, the converter gets null.
      final TenantId tenantId = authContext.getOptionalTenantId().orElse(null);
      return _dbPersonConverterFactory.converterToCurrentPerson(tenantId).apply(dbPerson);
    } else {
      throw new NoSuchElementApiException("No person found with id " + id);
    }
  }

  @Nonnull
  private Person createPerson(final PersonTeaserModel person, @Nullable final DBPerson dbPerson, final AuthorizationCheckContextWithLocale authContext) {
    final String language = person.getLanguageId();
    final PersonId personId = person.getId();
    // The logo goes through the URL service twice: once for a concrete image URL and once for a
    // URL pattern.
    final Person result = new Person(personId.asProfileId(), person.getFullName(), person.getFirstname(), person.getLastname(),
      _urlService.getUserImageUrl(person.getLogo()), _urlService.getUserImageUrlPattern(person.getLogo()),
      language != null ? language : _settings.defaultLanguage(), null, true, person.isActive(), person.isBlocked(), person.isDeleted());
    // The email is set only when both hold: the caller may perform PROFILE_GET_ALL_IDS, and a
    // DBPerson was supplied.
    if (authContext.may(StaticAction.PROFILE_GET_ALL_IDS)) {
      if (dbPerson != null) {
        result.setEmail(dbPerson.getEmail());
      }
    }
    return result;
  }


  @Nonnull
  private PersonDetails createPersonDetails(final PersonTeaserModel personTeaser, @Nullable final DBPerson dbPerson, final AuthorizationCheckContextWithLocale authContext) {
    final Person person = createPerson(personTeaser, dbPerson, authContext);

    // mayChatWith is false only when the requested person is the caller: the caller's user id, as
    // a ProfileId, is compared with the result's id.
    final boolean mayChatWith = !authContext.asAuthorizationContext().getUserId().asProfileId().equals(person.getId());

    // A null name becomes an empty string here; the other fields are copied from the Person
    // unchanged.
    return new PersonDetails(person.getId(), Strings.nullToEmpty(person.getName()), person.getFirstname(), person.getLastname(), person.getImageUrl(),
      person.getImageUrlPattern(), person.getLanguage(),
      person.getActiveComponentTypes(), person.isVisible(), person.isActivated(), person.isBlocked(), person.isDeleted(), mayChatWith);
  }

  @RequestMapping(value = "/{personId}/roles", method = RequestMethod.POST)
  @Nonnull
  @Operation(description = "Sets a list of roles for a user. " +
    "Assigns new roles for the specified person and will override the existing ones. " +
    "To delete all roles, " +
    "the role array must be empty.")
  public ResponseStatus setRoles(@PathVariable("personId") final ProfileId profileId, @RequestBody final String[] roles, @AuthorizedContext final AuthorizationCheckContext authContext) {
    // Each string goes through PersonRole.valueOf before the service is called, so any name that
    // does not match a role aborts the request with nothing saved. Duplicate names collapse in the
    // set, and an empty array yields an empty set, which replaces every existing role.
    _personRoleService.savePersonRoles(profileId.asPersonId(), Stream.of(roles).map(PersonRole::valueOf).collect(ImmutableSet.toImmutableSet()), authContext);
    return ResponseStatus.SUCCESS;
  }

  @RequestMapping(value = "/{personId}/roles", method = RequestMethod.PUT)
  @Nonnull
  @Operation(description = "Adds a list of roles for a user. " +
    "Adds new roles for the specified person and keeps the existing ones.")
  public ResponseStatus addRoles(@PathVariable("personId") final ProfileId profileId, @RequestBody final String[] roles, @AuthorizedContext final AuthorizationCheckContext authContext) {
    // Same conversion as in setRoles, but the service adds the given roles to the existing ones;
    // an empty array adds nothing.
    _personRoleService.addPersonRoles(profileId.asPersonId(), Stream.of(roles).map(PersonRole::valueOf).collect(ImmutableSet.toImmutableSet()), authContext);
    return ResponseStatus.SUCCESS;
  }

  @RequestMapping(value = "/{personId}/block", method = RequestMethod.PUT)
  @Nonnull
  @Operation(description = "Blocks a person.")
  public ResponseStatus blockPerson(@PathVariable("personId") final ProfileId profileId, @AuthorizedContext final AuthorizationCheckContext authContext) throws ValidationException {
    updatePersonBlockedStatus(profileId, authContext, true);

    return ResponseStatus.SUCCESS;
  }

  @RequestMapping(value = "/{personId}/unblock", method = RequestMethod.PUT)
  @Nonnull
  @Operation(description = "Unblocks a person.")
  public ResponseStatus unblockPerson(@PathVariable("personId") final ProfileId profileId, @AuthorizedContext final AuthorizationCheckContext authContext) throws ValidationException {
    updatePersonBlockedStatus(profileId, authContext, false);

    return ResponseStatus.SUCCESS;
  }

  /**
   * Shared by block and unblock; the only difference between them is the value of the flag.
   */
  private void updatePersonBlockedStatus(final ProfileId profileId, final AuthorizationCheckContext authContext, final boolean blocked) throws ValidationException {
    // Permission to perform PERSON_BLOCK on this profile is checked before the service is called,
    // so an unauthorized caller never reaches setPersonBlocked.
    authContext.check(profileId, StaticAction.PERSON_BLOCK);

    try {
      _personService.setPersonBlocked(profileId.asPersonId(), blocked, authContext);
    } catch (ValidatableException e) {
      // The service's validation errors are turned into a map from error key to the set of message
      // keys. For example, two errors under one key with the same message key yield a single entry
      // in that set.
      final ImmutableMap.Builder<String, ImmutableSet<String>> errors = ImmutableMap.builder();
      for (final Map.Entry<String, Collection<ValidationError>> err : e.getErrors().entrySet()) {
        errors.put(err.getKey(), ImmutableSet.copyOf(Iterables.transform(err.getValue(), ValidationError.GET_MESSAGE_KEY)));
      }
      throw new ValidationException(errors.build());
    }
  }

  /**
   * A list of all users.
   *
   * @param offset      Start position of the list where you want to start listing.
   * @param limit       The amount of users to display.
   * @param onlyActive  whether only active users are listed.
   * @param authContext AuthorizationCheckContext
   * @return the next ListSection
   */

  @RequestMapping(value = "", method = RequestMethod.GET)
  @Nonnull
  @Operation(description = "Fetches a list of persons.")
  public ListSection<Person> getPersons(
    @RequestParam(value = "offset", defaultValue = "0") final int offset,
    @RequestParam(value = "limit", defaultValue = "50") final int limit,
    @RequestParam(value = "onlyActive", defaultValue = "false") final boolean onlyActive,
    @AuthorizedContext final AuthorizationCheckContext authContext) {

    // The caller needs PROFILE_GET_ALL_IDS for the list at all; the per-person read rights are
    // filtered separately below.
    authContext.check(StaticAction.PROFILE_GET_ALL_IDS);

    // The total comes from the active or the overall count and does not depend on the read filter,
    // so it can exceed the number of persons the caller can actually read.
    final int totalNumberOfUsers = onlyActive ? _personService.getActiveUserCount() : _personService.getTotalUserCount();
    final List<PersonId> personIds = _personService.getAllPersonIds(onlyActive, offset, limit);
    // Each id is wrapped as a ProfileReadRole, and filterRoles returns only the profiles the
    // caller may read.
    final ImmutableSet<ProfileId> authorizedProfileIds = authContext.filterRoles(personIds.stream()
      .map(ProfileReadRole::of)
      .collect(ImmutableSet.toImmutableSet()));
    // Only the readable ids are loaded, so any id missing from this map is either unreadable or
    // was not found by getPersonsByIds.
    final Map<PersonId, DBPerson> authorizedDBPersons = _personService.getPersonsByIds(FluentIterable.from(authorizedProfileIds)
      .transform(ProfileId.TO_PERSON_ID)
      .toSet());
    // The placeholder text is localized in the default language from the settings, not in the
    // caller's locale.
    final String secretItem = _i18nService.createProxy(BasicConstants.class, _settings.defaultLanguage())
      .secretItem();
    final Function<DBPerson, Person> converter = _dbPersonConverterFactory.converterToPerson();
    // persons the caller may not read are replaced by placeholders
    final ImmutableList<Person> persons = personIds.stream().map(personId -> {
      final DBPerson dbPerson = authorizedDBPersons.get(personId);
      if (dbPerson != null) {
        return converter.apply(dbPerson);
      } else {
        return createPlaceholder(personId, secretItem);
      }
    }).collect(ImmutableList.toImmutableList());

    return new ListSection<>(persons, totalNumberOfUsers);
  }

  @Nonnull
  private Person createPlaceholder(final PersonId personId, final String placeholderString) {
    return new Person(personId.asProfileId(), placeholderString, null, placeholderString, null, null, null, null, false, Boolean.FALSE, Boolean.TRUE,
      false);
  }

  @RequestMapping(value = "/{personId}/settings", method = RequestMethod.GET)
  @Nonnull
  @Operation(description = "Get user settings. At the moment only the owner of the settings is allowed to request the settings")
  public ImmutableMap<String, String> getUserSetting(@PathVariable("personId") final ProfileId id, @AuthorizedContext final AuthorizationCheckContextWithUserId authContext) {
    // Only the owner may read their settings; any other id throws PermissionDeniedException before
    // the setting service is called.
    checkIsLoggedInUser(id, authContext);
    return _settingService.getRawSettings(id.asPersonId());
  }

  @RequestMapping(value = "/{personId}/settings", method = RequestMethod.PUT)
  @Nonnull
  @Operation(description = "Update user settings. Null values as config value are ignored. At the moment only the owner of the settings is allowed to change them.")
  public ImmutableMap<String, String> updateUserSetting(@PathVariable("personId") final ProfileId id, @RequestBody final ImmutableMap<String, String> settings, @AuthorizedContext final AuthorizationCheckContextWithUserId authContext) {
    checkIsLoggedInUser(id, authContext);
    // The owner check runs first; the returned map is whatever the setting service gives back
    // after storing.
    return _settingService.setRawSettings(id.asPersonId(), settings);
  }

  /**
   * Compares the caller's user id with the requested id using equals, and throws
   * PermissionDeniedException when they differ.
   */
  private static void checkIsLoggedInUser(final PersonId id, final AuthorizationCheckContextWithUserId authContext) {
    if (!authContext.getUserId().equals(id)) {
      throw new PermissionDeniedException();
    }
  }

  /**
   * Lets endpoints pass the path ProfileId straight in; it is converted to a PersonId and then
   * compared.
   */
  private static void checkIsLoggedInUser(final ProfileId id, final AuthorizationCheckContextWithUserId authContext) {
    checkIsLoggedInUser(id.asPersonId(), authContext);
  }

  @RequestMapping(value = "/{personId}/attributes", method = RequestMethod.GET)
  @Nonnull
  @Operation(description = "Fetches the attributes of a person.")
  public ProfileAttributes getAttributes(@PathVariable("personId") final ProfileId profileId, @AuthorizedContext final AuthorizationCheckContext authContext) {
    // The fully qualified name is needed because the business ProfileAttributes type has the same
    // simple name as the imported API model. The service returns only the attributes the caller
    // may see, and null becomes NoSuchElementApiException.
    final de.braretix.onx.profile.model.ProfileAttributes profileAttributes = _profileService.getVisibleAttributesById(profileId, authContext);
    if (profileAttributes == null) {
      throw new NoSuchElementApiException();
    }
    return ProfileAttributes.FROM_BUSINESS_MODEL.apply(profileAttributes);
  }

  @RequestMapping(value = "/{personId}/translationLanguage", method = RequestMethod.PUT)
  @Operation(description = "Updates translation language of a person.")
  public void updateTranslationLanguage(@PathVariable("personId") final ProfileId profileId, @RequestParam(value = "translationLanguage", required = false) final TranslationLanguage translationLanguage, @AuthorizedContext final AuthorizationCheckContextWithUserId authContext) {
    // The parameter is optional, so after the owner check a missing translationLanguage is passed
    // to the setting service as null.
    checkIsLoggedInUser(profileId, authContext);
    _settingService.setTranslationLanguage(profileId.asPersonId(), translationLanguage);
  }
}
