/*
 * Builds the rows of a member CSV export, each row a map from column name to string value, for
 * either every platform person or one tenant's persons. Each public entry point runs a permission
 * check, collects person ids and passes them to getMemberExportData. That method loads persons,
 * visibility, external ids, profile sections, roles and allowed actions in bulk first, then fills
 * one row builder per person. Profile data, birthday, time zone and roles go only into rows of
 * persons the caller may read. For other persons, external id and email are replaced by a
 * localized secret marker.
 */
package de.braretix.onx.container.business.csvexport;

import com.ellebex.toro.account.shared.model.settings.Birthday;
import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.SetMultimap;

import de.braretix.onx.authorization.business.AuthorityUtil;
import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.authorization.business.ProfileReadRole;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.ServerLocalizedMessages;
import de.braretix.onx.common.business.configfile.ConfigFileService;
import de.braretix.onx.common.shared.i18n.DateFormatter;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.common.shared.model.TimeZone;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.DynamicActionCreator;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.model.action.StaticPermissionAction;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.migration.integration.persistence.PersonImportMappingDAO;
import de.braretix.onx.person.business.PersonRoleService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.PersonRolesClientTranslation;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.profile.business.ProfileAttributeTranslationService;
import de.braretix.onx.profile.business.ProfileService;
import de.braretix.onx.profile.model.ProfileAttribute;
import de.braretix.onx.profile.model.ProfileAttributeBlock;
import de.braretix.onx.profile.model.ProfileAttributePeriod;
import de.braretix.onx.profile.model.ProfileSection;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.Collection;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class ProfileDataExportServiceImpl implements ProfileDataExportService {
  /**
   * Joins the curly-bracketed block strings of one profile section; skipNulls drops null elements
   * instead of throwing.
   */
  private static final Joiner COMMA_JOINER = Joiner.on(',').skipNulls();
  /**
   * Joins values inside one attribute column and the per-attribute strings of one block.
   */
  private static final Joiner SEMIKOLON_JOINER = Joiner.on(';').skipNulls();

  private static final String FIELD_BIRTHDAY = "birthday";
  private static final String FIELD_LOCALE_TIME = "localeTime";
  private static final String FIELD_ROLE_TITLE_SINGULAR = "roleTitleSingular";
  private static final String FIELD_ROLE_TITLE_PLURAL = "roleTitlePlural";

  /**
   * Wraps one block's joined values so that a section column shows where each block starts and
   * ends.
   */
  private static final Function<String, String> ESCAPE_WITH_CURLY_BRACKET = new NullPermeableFunction<String, String>() {
    @Override
    protected String applySafe(final String input) {
      return "{" + input + "}";
    }
  };

  /**
   * Wraps a whole section column, so a section with blocks "A" and "B" becomes "[{A},{B}]".
   */
  private static final Function<String, String> ESCAPE_WITH_SQUARE_BRACKET = new NullPermeableFunction<String, String>() {
    @Override
    protected String applySafe(final String input) {
      return "[" + input + "]";
    }
  };
  /**
   * Used after each join so that empty or whitespace-only results add no entry and no column.
   */
  private static final Predicate<String> NON_BLANK = input -> !StringUtil.isBlank(input);

  /**
   * Optional bean; when it is absent, the export falls back to an empty map and visible persons
   * get no external id column.
   */
  @Autowired(required = false)
  private PersonImportMappingDAO _personImportMappingDAO;

  @Autowired
  private PersonService _personService;

  @Autowired
  private PersonRoleService _personRoleService;

  @Autowired
  private I18nService _i18nService;

  @Autowired
  private ProfileService _profileService;

  @Autowired
  private ProfileAttributeTranslationService _profileAttributeTranslationService;

  @Autowired
  private Settings _settings;

  @Autowired
  private ConfigFileService _configFileService;

  /**
   * Row order follows the iteration order of personIdsToExport, because both ImmutableSet and its
   * builder keep insertion order.
   */
  @Nonnull
  private ImmutableSet<ImmutableMap<String, String>> getMemberExportData(final ImmutableSet<PersonId> personIdsToExport,
      final AuthorizationCheckContextWithUserId authorizationContext) {
    final String locale = authorizationContext.getLocale();
    final ServerLocalizedMessages localizedMessages = _i18nService.getLocalizedMessages(locale);

    // Decides per person whether profile data and contact columns are filled or masked.
    final ImmutableSet<PersonId> visiblePersonIds = getVisiblePersonIds(personIdsToExport, authorizationContext);
    // Loaded for all ids, not only visible ones, because name and active columns are exported for
    // every person.
    final Map<PersonId, DBPerson> personsToExport = _personService.getPersonsByIds(personIdsToExport);
    final Map<PersonId, String> externalPersonIds = _personImportMappingDAO != null
        ? _personImportMappingDAO.getExternalIds(personIdsToExport)
        : ImmutableMap.of();

    final PersonRolesClientTranslation personRolesTranslation = _personService.getRolesTranslation(locale);
    final DateFormatter dateFormatter = _i18nService.dateFormatter(locale);

    final ImmutableSet.Builder<ImmutableMap<String, String>> result = ImmutableSet.builder();

    // Maps.filterKeys gives a view, not a copy; it limits the profile item lookup to persons the
    // caller may read.
    final Map<PersonId, DBPerson> visiblePersons = Maps.filterKeys(personsToExport, Predicates.in(visiblePersonIds));

    final ImmutableMap<PersonId, ProfileItem> visibleProfileMap = _personService.getProfileItemsForPersons(visiblePersons);
    final ImmutableSet<PersonRole> allPersonRoles = _configFileService.getConfigFile().getAllPersonRoles();
    final ImmutableSet<PersonRole> hiddenRoles = _configFileService.getConfigFile().getHiddenPersonRoles();

    // Keyed by Optional of a profile id, so the lookup in the loop must wrap the id with
    // Optional.of to match.
    final ImmutableSetMultimap<Optional<ProfileId>, Action> allowedActions =
        getAllowedActions(authorizationContext, visibleProfileMap, allPersonRoles);
    final ImmutableListMultimap<ProfileId, ProfileSection> reactProfileAttributes =
        getVisibleProfileSections(visiblePersonIds, authorizationContext);
    final ImmutableMap<String, String> reactProfileTranslations =
        _profileAttributeTranslationService.getProfileAttributeTranslations(authorizationContext.getLocale());

    final ImmutableSetMultimap<PersonId, PersonRole> personRoles = _personRoleService.getPersonRoles(visiblePersonIds);

    // Every helper below writes into the same ImmutableMap.Builder; build throws
    // IllegalArgumentException on a duplicate key. So section names, attribute names, the BASIC.*
    // keys and the column key names must all be distinct within a row.
    for (final PersonId personId : personIdsToExport) {
      final ImmutableMap.Builder<String, String> rowBuilder = ImmutableMap.builder();
      // May be null when no person was found for the id; each helper checks for null before
      // reading it.
      final DBPerson dbPerson = personsToExport.get(personId);

      if (visiblePersonIds.contains(personId)) {
        addProfileData(reactProfileAttributes.get(personId.asProfileId()), reactProfileTranslations, dateFormatter,
            rowBuilder);
        addPersonVisibleData(dbPerson, localizedMessages, dateFormatter, rowBuilder);
        addPersonRoles(personId, personRoles, personRolesTranslation, allowedActions.get(Optional.of(personId.asProfileId())),
            hiddenRoles, rowBuilder);
      }
      addPersonData(personId, dbPerson, visiblePersonIds, externalPersonIds, localizedMessages, rowBuilder);

      result.add(rowBuilder.build());
    }

    return result.build();
  }

  @Nonnull
  private ImmutableSetMultimap<Optional<ProfileId>, Action> getAllowedActions(
      final AuthorizationCheckContext authorizationContext,
      final ImmutableMap<PersonId, ProfileItem> profiles,
      final ImmutableSet<PersonRole> allPersonRoles) {
    // For every configured role, builds the action to modify that role on a profile. It keeps only
    // results that are Action instances, so nulls are dropped, and adds SEE_HIDDEN_ROLES. All of
    // them are checked against every visible profile in one call.
    final ImmutableSet<Action> actions = FluentIterable.from(allPersonRoles)
        .transform(Role.TO_NAME)
        .transform(DynamicActionCreator.PROFILE_MODIFY_ROLES.createFunction())
        .filter(Action.class)
        .append(StaticAction.SEE_HIDDEN_ROLES)
        .toSet();
    return authorizationContext.may(profiles.values(), actions);
  }

  @Nonnull
  private ImmutableListMultimap<ProfileId, ProfileSection> getVisibleProfileSections(
      final ImmutableSet<PersonId> visiblePersonIds,
      final AuthorizationCheckContext authorizationContext) {
    // Converts person ids to profile ids so sections come back keyed by profile id, matching the
    // asProfileId lookup in the row loop.
    return _profileService.getVisibleSections(
        FluentIterable.from(visiblePersonIds).transform(PersonId::asProfileId).toSet(),
        authorizationContext);
  }

  @Override
  public ImmutableSet<ImmutableMap<String, String>> getPlatformMembersExportData(
      final AuthorizationCheckContextWithUserId authorizationContext) {
    // The permission check runs before any person data is read.
    authorizationContext.check(StaticAction.ADMIN_CSV_EXPORT);

    // The copy into an ImmutableSet removes duplicate ids while keeping their first-seen order.
    final ImmutableSet<PersonId> personIdsToExport =
        ImmutableSet.copyOf(_personService.getAllPersonIds(false, 0, Integer.MAX_VALUE));
    return getMemberExportData(personIdsToExport, authorizationContext);
  }

  @Nonnull
  @Override
  public ImmutableSet<ImmutableMap<String, String>> getTenantMembersExportData(
      final AuthorizationCheckContextWithUserId authorizationContext) {
    final TenantId tenantId = authorizationContext.getTenantId();
    // The check is scoped to the caller's own tenant, which is also the tenant whose persons are
    // exported.
    authorizationContext.check(tenantId, StaticPermissionAction.MANAGE);

    final ImmutableSet<PersonId> personIdsToExport = _personService.getAllPersonsForTenant(tenantId);
    return getMemberExportData(personIdsToExport, authorizationContext);
  }

  private void addPersonData(
      final PersonId personId,
      @Nullable final DBPerson dbPerson,
      final ImmutableSet<PersonId> visiblePersonIds,
      final Map<PersonId, String> externalPersonIds,
      final ServerLocalizedMessages localizedMessages,
      final ImmutableMap.Builder<String, String> result) {
    // The person id column is added for every row, readable or not.
    addOptionalColumnValue(result, ProfileDataExportService.ExportColumnKeys.PERSON_ID, personId.toString());

    // Readable persons get their real external id and email, each left out if blank. Unreadable
    // persons get the secret marker in both columns, whether or not such a value exists.
    if (visiblePersonIds.contains(personId)) {
      addOptionalColumnValue(result,
          ProfileDataExportService.ExportColumnKeys.PERSON_EXTERNAL_ID,
          externalPersonIds.get(personId));
      if (dbPerson != null) {
        addOptionalColumnValue(result,
            ProfileDataExportService.ExportColumnKeys.PERSON_EMAIL,
            dbPerson.getEmail());
      }
    } else {
      final String secretItem = localizedMessages.basicConstants().secretItem();
      addOptionalColumnValue(result,
          ProfileDataExportService.ExportColumnKeys.PERSON_EXTERNAL_ID,
          secretItem);
      addOptionalColumnValue(result,
          ProfileDataExportService.ExportColumnKeys.PERSON_EMAIL,
          secretItem);
    }

    // Name, title and active columns are filled for all found persons, including unreadable ones.
    if (dbPerson != null) {
      addOptionalColumnValue(result,
          ProfileDataExportService.ExportColumnKeys.PERSON_FULL_NAME,
          dbPerson.getFullName());
      addOptionalColumnValue(result,
          ProfileDataExportService.ExportColumnKeys.PERSON_ADDITIONAL_TITLE,
          dbPerson.getAdditionalTitle());
      addOptionalColumnValue(result,
          ProfileDataExportService.ExportColumnKeys.PERSON_FIRST_NAME,
          dbPerson.getFirstName());
      addOptionalColumnValue(result,
          ProfileDataExportService.ExportColumnKeys.PERSON_LAST_NAME,
          dbPerson.getLastName());
      addOptionalColumnValue(result,
          ProfileDataExportService.ExportColumnKeys.PERSON_TITLE,
          dbPerson.getTitle());
      // The active flag is written as localized yes/no text, so the value depends on the caller's
      // locale.
      addOptionalColumnValue(result,
          ProfileDataExportService.ExportColumnKeys.PERSON_IS_ACTIVE,
          dbPerson.isActive() ? localizedMessages.csvExportConstants().profileActiveYes() : localizedMessages.csvExportConstants().profileActiveNo());
    }
  }

  /**
   * Produces two kinds of columns from the same sections. Take section "Work" with block 1 holding
   * company=A and phone=1,2, and block 2 holding company=B. The section column becomes
   * Work="[{A;1;2},{B}]". The attribute columns become company="A;B" and phone="1;2".
   */
  private void addProfileData(
      final Iterable<ProfileSection> sections,
      final Map<String, String> translations,
      final DateFormatter dateFormatter,
      final ImmutableMap.Builder<String, String> result) {
    // A set multimap, so a value that repeats across blocks appears only once in its attribute
    // column.
    final ImmutableSetMultimap.Builder<String, String> resultCollector = ImmutableSetMultimap.builder();
    // Sections with the same name are merged into one column, because their block strings go under
    // the same key.
    final ImmutableSetMultimap.Builder<String, String> sectionCollector = ImmutableSetMultimap.builder();
    for (final ProfileSection section : sections) {
      for (final ProfileAttributeBlock block : section.getAttributeBlocks()) {
        final SetMultimap<String, String> blockColumns = collectBlockValues(block, translations, dateFormatter);
        resultCollector.putAll(blockColumns);
        final ImmutableList.Builder<String> blockValuesBuilder = ImmutableList.builder();
        // Each attribute of the block is joined first, and blank joins are skipped, so an empty
        // attribute leaves no stray ";;" in the block string.
        for (final Iterable<String> values : blockColumns.asMap().values()) {
          final String joined = SEMIKOLON_JOINER.join(values);
          if (NON_BLANK.apply(joined)) {
            blockValuesBuilder.add(joined);
          }
        }
        final String joinedBlockAttributes = SEMIKOLON_JOINER.join(blockValuesBuilder.build());
        if (NON_BLANK.apply(joinedBlockAttributes)) {
          sectionCollector.put(section.getName(), joinedBlockAttributes);
        }
      }
    }

    // Each section's block strings are bracketed, comma-joined and wrapped in square brackets, as
    // in the worked example above.
    for (final Map.Entry<String, Collection<String>> entry : sectionCollector.build().asMap().entrySet()) {
      final String escapedColumn = ESCAPE_WITH_SQUARE_BRACKET.apply(
          FluentIterable.from(entry.getValue())
              .transform(ESCAPE_WITH_CURLY_BRACKET)
              .join(COMMA_JOINER)
      );
      if (NON_BLANK.apply(escapedColumn)) {
        result.put(entry.getKey(), escapedColumn);
      }
    }

    // Column keys here are the raw attribute names with no prefix, so they share one key space
    // with section names.
    for (final Map.Entry<String, Collection<String>> entry : resultCollector.build().asMap().entrySet()) {
      final String joined = SEMIKOLON_JOINER.join(entry.getValue());
      if (NON_BLANK.apply(joined)) {
        result.put(entry.getKey(), joined);
      }
    }
  }

  /**
   * Visits every value of every attribute in the block, so a multi-valued attribute contributes
   * several entries under its name.
   */
  @Nonnull
  private ImmutableSetMultimap<String, String> collectBlockValues(
      final ProfileAttributeBlock block, final Map<String, String> translations, final DateFormatter dateFormatter) {
    final ImmutableSetMultimap.Builder<String, String> collector = ImmutableSetMultimap.builder();
    for (final ProfileAttribute attribute : block.getAttributes()) {
      for (final String value : attribute.getValues()) {
        collectBlockValues(attribute, value, translations, dateFormatter, collector);
      }
    }
    return collector.build();
  }

  private void collectBlockValues(
      final ProfileAttribute attribute, final String value,
      final Map<String, String> translations,
      final DateFormatter dateFormatter,
      final ImmutableSetMultimap.Builder<String, String> collector) {
    // Choice-like types are translated. Month/year periods are parsed and both ends formatted as
    // dates. Text types are taken as they are. Any other type adds nothing to the export.
    switch (attribute.getType()) {
    case CHECKRADIO:
    case SELECT:
    case DESCRIPTION:
      // Falls back to the raw value when no translation exists. The value must not be null here,
      // because firstNonNull throws when both arguments are null.
      addOptionalColumnValue(collector, attribute.getName(), MoreObjects.firstNonNull(translations.get(value), value));
      break;
    case MONTH_YEAR_PERIOD:
      // The overload called next accepts a null period and adds nothing for it.
      final ProfileAttributePeriod period = ProfileAttributePeriod.fromMonthYearPeriodString(value);
      addOptionalColumnValue(collector, attribute.getName(), period, dateFormatter);
      break;
    case TEXT:
    case TEXT_PHONE:
    case TEXTAREA:
      addOptionalColumnValue(collector, attribute.getName(), value);
      break;
    default:
      break;
    }
  }

  /**
   * Adds start and end as two separate values under the same key, skipping either end when it is
   * missing. If both format to the same date, the set multimap keeps only one.
   */
  private void addOptionalColumnValue(
      final ImmutableSetMultimap.Builder<String, String> collector,
      final String key, @Nullable final ProfileAttributePeriod period, final DateFormatter dateFormatter) {
    if (period != null) {
      addOptionalColumnValue(collector, key, formatAsDayMonthYear(period.getFrom(), dateFormatter));
      addOptionalColumnValue(collector, key, formatAsDayMonthYear(period.getTo(), dateFormatter));
    }
  }

  /**
   * Drops only null. Unlike the map-builder overload, a blank string is still collected here and
   * filtered later after joining.
   */
  private void addOptionalColumnValue(
      final ImmutableSetMultimap.Builder<String, String> collector,
      final String key, @Nullable final String value) {
    if (value != null) {
      collector.put(key, value);
    }
  }

  /**
   * Returns null for a missing date, which the collecting overload then ignores.
   */
  @CheckForNull
  private String formatAsDayMonthYear(@Nullable final DateTime dateTime, final DateFormatter dateFormatter) {
    return dateTime != null ? dateFormatter.formatDate(dateTime.toDate()) : null;
  }


  /**
   * Blank values leave the column out of the row entirely. The column key is the enum constant's
   * name, not a display label.
   */
  @Nonnull
  private ImmutableMap.Builder<String, String> addOptionalColumnValue(
      final ImmutableMap.Builder<String, String> result,
      final ProfileDataExportService.ExportColumnKeys key,
      @Nullable final String value) {
    return StringUtil.isBlank(value) ? result : result.put(key.name(), value);
  }

  private void addPersonVisibleData(
      @Nullable final DBPerson person, final ServerLocalizedMessages localizedMessages, final DateFormatter dateFormatter,
      final ImmutableMap.Builder<String, String> result) {
    if (person == null) {
      return;
    }

    // Basic fields share this prefix, so their keys cannot clash with plain attribute or section
    // names unless those begin with it.
    final String prefix = "BASIC.";

    // A null result means no birthday column. Visibility is passed along with the date, so the
    // stored visibility setting can affect whether a value is produced.
    final Birthday birthday = Birthday.create(person.getBirthday(), person.getBirthdayVisibility());
    if (birthday != null) {
      result.put(prefix + FIELD_BIRTHDAY, birthday.format(dateFormatter));
    }
    // Persons without their own time zone show the configured default time zone, so this column is
    // always filled for a found person.
    final TimeZone timeZone = MoreObjects.firstNonNull(person.getTimeZone(), _settings.getDefaultTimeZone());
    result.put(prefix + FIELD_LOCALE_TIME, timeZone.getDisplayString());
  }

  private void addPersonRoles(
      final PersonId personId,
      final ImmutableSetMultimap<PersonId, PersonRole> personRoles,
      final PersonRolesClientTranslation personRolesTranslation,
      final ImmutableSet<Action> allowedActions,
      final ImmutableSet<PersonRole> hiddenRoles,
      final ImmutableMap.Builder<String, String> result) {
    // Hidden roles are included only when the caller has SEE_HIDDEN_ROLES on this person's
    // profile.
    final ImmutableSet<PersonRole> displayRoles =
        getRoles(personId, personRoles, hiddenRoles, allowedActions.contains(StaticAction.SEE_HIDDEN_ROLES));
    if (displayRoles.isEmpty()) {
      return;
    }

    final String prefix = "BASIC.";
    // The key depends on the role count: one role goes under BASIC.roleTitleSingular, two or more
    // under BASIC.roleTitlePlural.
    final String roleLabel = displayRoles.size() == 1 ? FIELD_ROLE_TITLE_SINGULAR : FIELD_ROLE_TITLE_PLURAL;

    final ImmutableList<String> roles = AuthorityUtil.names(displayRoles).asList();
    // This joiner does not skip nulls, unlike the class joiners.
    final String translatedJoinedRoles = FluentIterable.from(roles)
        .transform(personRolesTranslation.translate())
        .join(Joiner.on(","));

    result.put(prefix + roleLabel, translatedJoinedRoles);
  }

  @Nonnull
  private ImmutableSet<PersonRole> getRoles(
      final PersonId personId,
      final ImmutableSetMultimap<PersonId, PersonRole> personRoles,
      final ImmutableSet<PersonRole> hiddenRoles,
      final boolean returnHidden) {
    // Guava multimap get returns an empty set, not null, for a person with no roles.
    final ImmutableSet<PersonRole> result = personRoles.get(personId);

    if (returnHidden) {
      return result;
    }

    // Filtering keeps the original role order and returns a new immutable set.
    return result.stream()
        .filter(role -> !hiddenRoles.contains(role))
        .collect(ImmutableSet.toImmutableSet());
  }

  @Nonnull
  private ImmutableSet<PersonId> getVisiblePersonIds(
      final ImmutableSet<PersonId> exportedUserIds,
      final AuthorizationCheckContextWithUserId authCtx) {
    // Each id is wrapped as a profile read role and passed through the caller's role filter. The
    // kept entries are then mapped back to person ids, so ids that do not pass the filter count as
    // unreadable.
    return FluentIterable.from(authCtx.filterRoles(exportedUserIds.stream()
            .map(ProfileReadRole::of)
            .collect(ImmutableSet.toImmutableSet())))
        .transform(ProfileId.TO_PERSON_ID)
        .toSet();
  }
}
