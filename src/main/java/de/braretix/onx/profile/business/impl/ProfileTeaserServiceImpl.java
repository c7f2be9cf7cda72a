/*
 * Builds person teasers and badge data for a viewer, split by what the viewer's authorization
 * context lets them read. Person lookups go through PersonService into a map of ProfileItems,
 * which getPersonTeaserForUser divides with filterRoles into readable profiles and the rest.
 * Readable profiles become full teasers through a factory; the rest become placeholder teasers
 * that carry only the id, status flags and a localized name. Badge fields come from the attributes
 * that ProfileService reports as visible on the badge, keeping one field per attribute name per
 * profile. A private helper decides per person whether the viewer may start a one-to-one chat,
 * based on the tenant's chat app and a role check.
 */
package de.braretix.onx.profile.business.impl;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;

import de.braretix.onx.appswitcher.business.AppConfigService;
import de.braretix.onx.appswitcher.model.UserAppConfig;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.authorization.business.ProfileReadRole;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.common.shared.model.BadgeField;
import de.braretix.onx.common.shared.model.BadgeFieldType;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.PersonFullTeaserModel;
import de.braretix.onx.person.shared.model.PersonPlaceholderTeaserModel;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.profile.business.ProfileService;
import de.braretix.onx.profile.business.ProfileTeaserService;
import de.braretix.onx.profile.model.ProfileAttribute;
import de.braretix.onx.profile.model.ProfileAttributeConfiguration;
import de.braretix.onx.util.shared.NullPermeableFunction;
import de.braretix.permission.client.model.Role;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class ProfileTeaserServiceImpl implements ProfileTeaserService {

  /**
   * Definiert die Aktionen, die definieren, ob ein Benutzer ein anderes Benutzerprofil "sieht".
   */
  private static final ImmutableSet<? extends Action> PROFILE_CHECK_ACTIONS =
      ImmutableSet.of(
          StaticAction.PERSON_EDIT,
          StaticAction.PERSON_DELETE,
          StaticAction.ADMIN_PERSON_DELETE_WITHOUT_PASSWORD,
          StaticAction.PROFILE_MODIFY_ACCOUNT_SETTINGS,
          StaticAction.PERSON_BLOCK,
          StaticAction.PERSON_ACTIVATE);

  private final PersonService _personService;

  private final I18nService _i18nService;

  /**
   * Field-injected by Spring after construction, unlike the two constructor-injected services, so
   * it is still null inside the constructor.
   */
  @Autowired private ProfileService _profileService;

  @Autowired private AuthorizationContextProvider _authContextProvider;

  @Autowired private AppConfigService _appConfigService;

  @Autowired
  public ProfileTeaserServiceImpl(final PersonService personService, final I18nService i18nService) {
    _personService = personService;
    _i18nService = i18nService;
  }

  @Override
  public PersonTeaserModel getPersonTeaserById(
      final PersonId personId, final AuthorizationCheckContextWithLocale authCtx) {

    final DBPerson person = _personService.getPersonById(personId);
    // An unknown id gives null rather than a placeholder teaser.
    return person == null ? null : getPersonTeaserModelByDBPerson(person, authCtx);
  }

  @Override
  public ImmutableMap<PersonId, PersonTeaserModel> getPersonTeasersByIds(
      final Set<PersonId> personIds, final AuthorizationCheckContextWithLocale authorizationContext) {
    // Both public bulk methods pass false, so a hidden, non-deleted profile is shown under the
    // secret-item text instead of its real name.
    return getPersonTeaserForUser(
        _personService.getProfileItemsByPersonIds(personIds),
        false,
        authorizationContext,
        new PersonTeaserModelFactory());
  }

  @Override
  public ImmutableMap<PersonId, PersonTeaserModel> getPersonTeaserModelsByDBPersons(
      final ImmutableMap<PersonId, ProfileItem> persons,
      final AuthorizationCheckContextWithLocale authorizationContext) {

    return getPersonTeaserForUser(
        persons, false, authorizationContext, new PersonTeaserModelFactory());
  }

  @Nonnull
  private <T extends PersonTeaserModel>
      ImmutableMap<PersonId, T> getPersonTeaserForUser(
          final ImmutableMap<PersonId, ProfileItem> profiles,
          final boolean containFullNameForNotVisibleProfiles,
          final AuthorizationCheckContextWithLocale authorizationContext,
          final AbstractPersonTeaserFactory<T, ?> resultFactory) {

    // Each person key is wrapped in a read role, and filterRoles returns the ids of the profiles
    // the context may read; the other profiles count as invisible.
    final ImmutableSet<ProfileId> visibleProfileIds =
        authorizationContext.filterRoles(
            profiles.keySet().stream().map(ProfileReadRole::of).collect(ImmutableSet.toImmutableSet()));

    final ImmutableMap.Builder<PersonId, T> resultBuilder = ImmutableMap.builder();

    // A key is visible when its profile form is in the permitted set; the invisible map below uses
    // the negation, so the two views are disjoint and the builder never sees the same key twice.
    final Predicate<PersonId> visiblePredicate =
        Predicates.compose(Predicates.in(visibleProfileIds), PersonId::asProfileId);

    // createFull is typed on FT, so its result is cast to T; with PersonTeaserModelFactory, FT is
    // PersonFullTeaserModel and T is PersonTeaserModel.
    final Map<PersonId, T> fullTeasers =
        (Map<PersonId, T>) resultFactory.createFull(Maps.filterKeys(profiles, visiblePredicate));
    resultBuilder.putAll(fullTeasers);

    final Map<PersonId, ProfileItem> invisible =
        Maps.filterKeys(profiles, Predicates.not(visiblePredicate));

    // Localized texts for the placeholder names are resolved once per call in the viewer's locale.
    final BasicConstants constants =
        _i18nService.createProxy(BasicConstants.class, authorizationContext.getLocale());

    // not visible profile -> placeholder teaser only
    resultBuilder.putAll(
        Maps.transformValues(
            invisible,
            profileItem -> {
              if (profileItem == null) {
                return null;
              }
              // For example, a hidden active person gets a placeholder with their id, the
              // secret-item text and deleted false, while a hidden deleted person gets the
              // deleted-user text.
              DBPerson person = profileItem.getPerson();
              final String teaserName =
                  getNameForInvisiblePerson(
                      person, constants, containFullNameForNotVisibleProfiles);
              return resultFactory.createPlaceholder(
                  person.getId(),
                  teaserName,
                  person.isDeleted(),
                  person.isActive(),
                  person.isBlocked());
            }));
    // The filterKeys and transformValues results are lazy views, so each teaser is created when
    // putAll reads it, before build copies it into the immutable map.
    return resultBuilder.build();
  }

  @Nonnull
  private String getNameForInvisiblePerson(
      final DBPerson person,
      final BasicConstants constants,
      final boolean returnActualName) {

    // The deleted check comes first, so a deleted person shows the deleted-user text even when
    // returnActualName is true.
    if (person.isDeleted()) {
      return constants.deletedUser();
    }
    return returnActualName ? person.getFullName() : constants.secretItem();
  }

  /** If possible use {@link #getPersonTeaserModelsByDBPersons} */
  @Override
  public PersonTeaserModel getPersonTeaserModelByDBPerson(
      final DBPerson db, final AuthorizationCheckContextWithLocale authorizationContext) {

    // Wraps the single person in a one-entry map so it follows the same visibility split as the
    // bulk path, then picks out that person's teaser.
    return getPersonTeaserModelsByDBPersons(
            _personService.getProfileItemsForPersons(ImmutableMap.of(db.getId(), db)),
            authorizationContext)
        .get(db.getId());
  }

  @Override
  public ImmutableListMultimap<PersonId, BadgeField> getVisibleProfileBadgeFields(
      final Set<PersonId> personIds, final AuthorizationCheckContextWithUserId authCtx) {

    // Calculate visible profile ids & prepare badge fields
    final ImmutableSet<ProfileId> filteredIds =
        authCtx.filterRoles(
            personIds.stream().map(ProfileReadRole::of).collect(ImmutableSet.toImmutableSet()));
    // Keeps only attributes whose configuration marks them as shown on the badge.
    final ImmutableListMultimap<ProfileId, ProfileAttribute> profileAttributes =
        _profileService.getVisibleAttributes(
            filteredIds, ProfileAttributeConfiguration::isVisibleOnBadgeNullSafe, authCtx);

    final Multimap<ProfileId, String> presentBadgeFields = HashMultimap.create();
    final ImmutableListMultimap.Builder<PersonId, BadgeField> result =
        ImmutableListMultimap.builder();
    // Iterates in multimap order, so for each profile the first attribute with a given name wins.
    for (final Map.Entry<ProfileId, ProfileAttribute> entry : profileAttributes.entries()) {
      final ProfileId profileId = entry.getKey();
      final ProfileAttribute attribute = entry.getValue();

      // avoid duplicates
      if (!attribute.getValues().isEmpty()
          && !presentBadgeFields.get(profileId).contains(attribute.getName())) {
        result.put(
            profileId.asPersonId(),
            new BadgeField(
                attribute.getName(), getBadgeFieldType(attribute), attribute.getValues()));
        presentBadgeFields.put(profileId, attribute.getName());
      }
    }
    return result.build();
  }

  @Nonnull
  private BadgeFieldType getBadgeFieldType(final ProfileAttribute attribute) {
    // CHECKRADIO and SELECT attributes map to SELECT_VALUES; every other type maps to VALUES.
    switch (attribute.getType()) {
      case CHECKRADIO:
      case SELECT:
        return BadgeFieldType.SELECT_VALUES;
      default:
        return BadgeFieldType.VALUES;
    }
  }

  @Nonnull
  private ImmutableMap<PersonId, Boolean> getUserMayChatWithPersons(
      final AuthorizationCheckContextWithUserId authContext, final Map<PersonId, ProfileItem> profileItemMap) {

    // The chat app id is built from the tenant id, so for tenant id 7 it is "APP,chat_7".
    final String chatAppId = "APP,chat_" + authContext.getTenantId().getId().toString();
    final ImmutableMap.Builder<PersonId, Boolean> result = ImmutableMap.builder();
    // The app list is resolved for the viewer's user id, and chat counts as visible when any
    // available app id matches the chat app id.
    final ImmutableList<UserAppConfig> allAvailableApps =
        _appConfigService.getAvailableAppConfigs(_authContextProvider.getAuthorizationContextForUser(authContext.getUserId()));
    final boolean chatVisible =
        allAvailableApps.stream().anyMatch(app -> app.getAppId().toString().equals(chatAppId));
    // The create permission is checked once against the tenant's chat app, not once per person.
    final boolean mayCreateOnToOneChat =
        authContext.may(Role.itemRole("CHAT_CREATE_ONE_TO_ONE", chatAppId));

    // Each person gets true only when the app is visible, the viewer holds the permission and the
    // person is not the viewer; a viewer without the app or the permission gets false for every
    // person.
    for (final PersonId personId : profileItemMap.keySet()) {
      result.put(
          personId, mayCreateOnToOneChat && chatVisible && !authContext.getUserId().equals(personId));
    }
    return result.build();
  }

  /** Simple factory to create different instances of models based on dbperson. */
  private abstract static class AbstractPersonTeaserFactory<
      T extends PersonTeaserModel, FT extends PersonFullTeaserModel> {
    /**
     * Shared by subclasses to copy the same person fields into every full teaser; being final,
     * subclasses cannot change which fields are copied.
     */
    protected final void fillTeaserBase(
        @Nonnull final DBPerson dbPerson, @Nonnull final FT teaser) {

      teaser.setShortName(dbPerson.getShortName());
      teaser.setFullName(dbPerson.getFullName());
      teaser.setId(dbPerson.getId());
      teaser.setLogo(dbPerson.getImage());
      teaser.setActive(dbPerson.isActive());
      teaser.setLanguageId(dbPerson.getLanguageId());
      teaser.setBlocked(dbPerson.isBlocked());
      teaser.setDeleted(dbPerson.isDeleted());

      // set first/lastname
      teaser.setFirstname(dbPerson.getFirstName());
      teaser.setLastname(dbPerson.getLastName());
    }

    @Nonnull
    abstract T createPlaceholder(
        @Nonnull PersonId id,
        @Nonnull String secretProfile,
        boolean deleted,
        boolean active,
        boolean blocked);

    @Nonnull
    abstract Map<PersonId, FT> createFull(@Nonnull final Map<PersonId, ProfileItem> persons);
  }

  private static final class PersonTeaserModelFactory
      extends AbstractPersonTeaserFactory<PersonTeaserModel, PersonFullTeaserModel> {

    @Override
    PersonTeaserModel createPlaceholder(
        final PersonId id,
        final String secretProfile,
        final boolean deleted,
        final boolean active,
        final boolean blocked) {
      return new PersonPlaceholderTeaserModel(id, secretProfile, deleted, active, blocked);
    }

    @Override
    Map<PersonId, PersonFullTeaserModel> createFull(final Map<PersonId, ProfileItem> persons) {
      // The result is a lazy view that builds a new teaser each time a value is read, so repeated
      // reads give separate instances.
      return Maps.transformValues(
          persons,
          new NullPermeableFunction<ProfileItem, PersonFullTeaserModel>() {

            @Override
            protected PersonFullTeaserModel applySafe(final ProfileItem input) {
              final PersonFullTeaserModel result = new PersonFullTeaserModel();
              // Reads the person from the ProfileItem; the teaser holds only the fields set in
              // fillTeaserBase.
              fillTeaserBase(input.getPerson(), result);
              return result;
            }
          });
    }
  }
}
