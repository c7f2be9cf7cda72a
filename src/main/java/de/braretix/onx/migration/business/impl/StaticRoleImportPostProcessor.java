/*
 * Assigns static person roles to the persons of one import chunk once that chunk is imported.
 * process collects role names from a pluggable data provider and adds the configured default roles
 * for every imported person id. It then loads each person's stored roles and saves the valid
 * imported set wherever it differs from them. Roles the config file does not declare are logged
 * and dropped. _overrideExisting sets both the comparison used to detect a change and the flag
 * passed to savePersonRoles.
 */
package de.braretix.onx.migration.business.impl;

import static com.google.common.collect.ImmutableSet.toImmutableSet;
import static com.google.common.collect.Sets.newHashSet;
import static de.braretix.onx.migration.business.PersonImportService.IMPORT_LOG;

import com.ellebex.toro.admin.shared.server.superoperty.migration.MigrationSettings;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;

import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.business.configfile.ConfigFileService;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.integration.persistence.DAOException;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.ImportPostProcessor;
import de.braretix.onx.migration.business.ImportProcessor;
import de.braretix.onx.migration.shared.server.model.PersonImportModel;
import de.braretix.onx.person.business.PersonRoleService;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Generic over the import model so the data provider receives the same list type the importer
 * hands to process.
 */
public class StaticRoleImportPostProcessor<I extends PersonImportModel<?>> implements ImportPostProcessor<I> {

    /**
     * Yields StaticRoleImportModel entries for a list of imported persons; installed through
     * setImportDataProvider.
     */
    public interface StaticRoleImportDataProvider<J extends PersonImportModel<?>>
            extends ImportProcessor.ImportDataProvider<J, StaticRoleImportModel> {
    }

    public static class StaticRoleImportModel {
        private final ImmutableSetMultimap<PersonId, String> _roleAssignments;

        /**
         * Builds the cross product of ids and names: each person id gets every role name. Two ids
         * and three names give six entries, and an empty set on either side gives an empty
         * multimap.
         */
        public StaticRoleImportModel(
                @Nonnull final ImmutableSet<PersonId> personIds,
                @Nonnull final ImmutableSet<String> roleNames) {
            final ImmutableSetMultimap.Builder<PersonId, String> builder = ImmutableSetMultimap.builder();
            for (final PersonId id : personIds) {
                builder.putAll(id, roleNames);
            }
            _roleAssignments = builder.build();
        }

        @Nonnull
        public ImmutableSetMultimap<PersonId, String> getRoleAssignments() {
            return _roleAssignments;
        }
    }

    private final PersonRoleService _personRoleService;
    private final ConfigFileService _configFileService;
    private final MigrationSettings _migrationSettings;

    /**
     * Returns no data; process compares against this exact instance by reference to tell whether a
     * real provider was set.
     */
    private final StaticRoleImportDataProvider<I> _noopDataProvider = importedData -> ImmutableList.of();
    private StaticRoleImportDataProvider<I> _importDataProvider = _noopDataProvider;
    /**
     * Defaults to true; passed to savePersonRoles and also chooses the change test in importRoles.
     */
    private boolean _overrideExisting = true;

    @ParametersAreNonnullByDefault
    @Autowired
    public StaticRoleImportPostProcessor(final PersonRoleService personRoleService,
            final ConfigFileService configFileService, final MigrationSettings migrationSettings) {
        this._personRoleService = personRoleService;
        this._configFileService = configFileService;
        this._migrationSettings = migrationSettings;
    }

    public void setOverrideExisting(final boolean overrideExisting) {
        _overrideExisting = overrideExisting;
    }

    public void setImportDataProvider(@Nonnull final StaticRoleImportDataProvider<I> importDataProvider) {
        this._importDataProvider = importDataProvider;
    }

    @Override
    public void process(final List<? extends I> importedPersons, final ImportUpdateEventCollector importUpdateEventCollector) {
        // Exits early only when all three conditions hold. With override on, the run goes on even
        // with no roles, because an empty imported set still differs from stored roles and leads
        // to a save.
        if (!_overrideExisting && _importDataProvider == _noopDataProvider && getConfiguredDefaultRoles().isEmpty()) {
            return; // nothing to do => don't waste resources
        }

        try {
            final SetMultimap<PersonId, PersonRole> importedRoles = HashMultimap.create();

            for (final StaticRoleImportModel roleImportModel : _importDataProvider.getAdditionalImportDataFor(
                    importedPersons)) {
                roleImportModel.getRoleAssignments().forEach(
                        (person, rolename) -> importedRoles.put(person, PersonRole.valueOf(rolename)));
            }

            // Persons whose id maps to null are dropped; provider entries for persons outside this
            // chunk are ignored, since only these ids are visited below.
            final ImmutableSet<PersonId> importedPersonIds = importedPersons.stream()
                    .map(PersonImportModel.TO_PERSON_ID)
                    .filter(Objects::nonNull)
                    .collect(toImmutableSet());
            // Read again here because the early-exit check above does not keep its result.
            final ImmutableSet<PersonRole> importDefaultStaticRoles = getConfiguredDefaultRoles();
            if (!importDefaultStaticRoles.isEmpty()) {
                importedPersonIds.forEach(personId -> importedRoles.putAll(personId, importDefaultStaticRoles));
            }

            // One lookup for the whole chunk; get on the immutable multimap returns an empty set
            // for a person with no stored roles, so importRoles never sees null.
            final ImmutableSetMultimap<PersonId, PersonRole> existingRoles = _personRoleService.getPersonRoles(
                    importedPersonIds);
            for (final PersonId importedPersonId : importedPersonIds) {
                importRoles(importedPersonId, existingRoles.get(importedPersonId),
                        importedRoles.get(importedPersonId), importUpdateEventCollector);
            }
        } catch (final ImportException e) {
            // Only ImportException aborts the rest of the chunk; save failures are caught per
            // person inside importRoles.
            IMPORT_LOG.error("Error occured while importing static roles. Role import aborted for this chunk.", e);
        }
    }

    /**
     * Converts the configured role names on each call; the result is empty when none are
     * configured.
     */
    private ImmutableSet<PersonRole> getConfiguredDefaultRoles() {
        return _migrationSettings.getImportDefaultStaticRoles().stream()
                .map(PersonRole::valueOf)
                .collect(toImmutableSet());
    }

    private void importRoles(
            @Nonnull final PersonId personId,
            @Nonnull final Set<PersonRole> personRoles,
            @Nonnull final Set<PersonRole> importedRoles,
            @Nonnull final ServerEventCollector serverEventCollector
    ) {
        final Set<PersonRole> validImportedRoles = extractValidRoles(importedRoles, personId);

        // Example: stored {A,B}. Imported {A} with override: the sets differ, so {A} is saved.
        // Without override: {A} minus {A,B} is empty, so nothing is saved. Imported {A,C} without
        // override: the difference is {C}, so a save runs.
        final boolean updateRequired = _overrideExisting
                ? !validImportedRoles.equals(personRoles)
                : !Sets.difference(validImportedRoles, personRoles).isEmpty();
        if (updateRequired) {
            try {
                _personRoleService.savePersonRoles(personId, validImportedRoles, _overrideExisting, serverEventCollector);
                IMPORT_LOG.info("Sucessfully saved roles {} for person id {}", importedRoles, personId);
            } catch (final DAOException e) {
                IMPORT_LOG.error("Could not save roles " + importedRoles + " for person id " + personId, e);
            }
        } else {
            IMPORT_LOG.info("No Just Social roles found. Skipping role import for person {}", personId);
        }
    }

    @Nonnull
    private Set<PersonRole> extractValidRoles(@Nonnull final Set<PersonRole> importedRoles, @Nonnull final PersonId personId) {
        // Sets.difference returns a live view; roles are valid only when getAllPersonRoles
        // contains them.
        final Sets.SetView<PersonRole> invalidRoles = Sets.difference(importedRoles,
                _configFileService.getConfigFile().getAllPersonRoles());
        if (invalidRoles.isEmpty()) {
            // Hands back the caller's set unchanged when every role is valid.
            return importedRoles;
        } else {
            IMPORT_LOG.error("Skip saving invalid roles for person id {}: {}", personId, invalidRoles);
            // Removes from a copy because invalidRoles is a live view over importedRoles, which is
            // itself backed by the multimap in process; both stay intact.
            final Set<PersonRole> validRoles = newHashSet(importedRoles);
            validRoles.removeAll(invalidRoles);
            return validRoles;
        }
    }
}
