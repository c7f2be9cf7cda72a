/*
 * Runs a person import that only updates people who already have an id mapping, and also imports
 * or maps a single person found by e-mail. A data provider with the e-mail lookup must be set
 * before any of this runs, since every path reads it. In the bulk path, the provider's batches are
 * flattened, their external ids are resolved through the mapping DAO, unmapped models are counted
 * as skipped, and the rest go on as one batch. The single-person paths make fresh statistics,
 * fetch one model by e-mail, and either fill its imported values or reprocess it after dropping
 * its id mapping.
 */
package de.braretix.onx.migration.studienstiftung.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.integration.persistence.LanguageDAO;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import de.braretix.common.clock.Clock;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.mail.business.ImportResultMailService;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.ImportProcessLockService;
import de.braretix.onx.migration.business.impl.ImportUpdateEventCollector;
import de.braretix.onx.migration.business.impl.PersonImportServiceImpl;
import de.braretix.onx.migration.business.model.ImportSettings;
import de.braretix.onx.migration.business.model.ImportStatistics;
import de.braretix.onx.migration.integration.persistence.PersonImportMappingDAO;
import de.braretix.onx.migration.shared.server.model.DatabasePersonImportModel;
import de.braretix.onx.migration.studienstiftung.business.StudienstiftungImportService;
import de.braretix.onx.migration.studienstiftung.business.StudienstiftungPersonImportDataProvider;
import de.braretix.onx.person.business.PersonExternalIdPublisher;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.PersonWriteDataService;
import de.braretix.onx.person.integration.persistence.PersonDAO;
import de.braretix.onx.profile.business.ProfileReadDataService;
import de.braretix.onx.profile.business.ProfileWriteDataService;
import de.braretix.onx.security.service.MobileLogoutService;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.password.PasswordEncoder;

@ParametersAreNonnullByDefault
public class StudienstiftungImportServiceImpl extends PersonImportServiceImpl<DatabasePersonImportModel>
        implements StudienstiftungImportService {

    /**
     * Kept here as well as passed to the parent, for id lookups and removal below.
     */
    private final PersonImportMappingDAO _personImportMappingDAO;
    /**
     * Null until setImportDataProvider runs; the bulk and e-mail methods all read it.
     */
    private StudienstiftungPersonImportDataProvider<DatabasePersonImportModel> _dataProvider;

    @Autowired
    public StudienstiftungImportServiceImpl(final PersonService personService, final JCEventBus eventBus,
            final Clock clock, final ImportResultMailService importResultMailService, final PersonDAO personDAO,
            final LanguageDAO languageDAO, final PersonWriteDataService personWriteDataService,
            final PersonImportMappingDAO personImportMappingDAO, final Settings settings,
            final ProfileReadDataService profileReadDataService, ProfileWriteDataService profileWriteDataService,
            final TransactionHelper transactionHelper, final PersonExternalIdPublisher personExternalIdPublisher,
            final MobileLogoutService mobileLogoutService, final PasswordEncoder passwordEncoder,
            final ImportProcessLockService importProcessLockService) {
        super(personService, eventBus, clock, importResultMailService, personDAO, languageDAO, personWriteDataService,
                personImportMappingDAO, settings, profileReadDataService, profileWriteDataService, transactionHelper,
                personExternalIdPublisher, mobileLogoutService, passwordEncoder, importProcessLockService);

        _personImportMappingDAO = personImportMappingDAO;
    }

    @Override
    public void setImportDataProvider(
            final PersonImportDataProvider<DatabasePersonImportModel> dataProvider) {
        // Other provider types are rejected because the e-mail methods need getImportModelByMail;
        // on rejection neither this nor the parent's provider is changed.
        if (dataProvider instanceof StudienstiftungPersonImportDataProvider) {
            super.setImportDataProvider(dataProvider);
            this._dataProvider = (StudienstiftungPersonImportDataProvider<DatabasePersonImportModel>) dataProvider;
        } else {
            throw new IllegalArgumentException(
                    "Got wrong type of DataProvider. " + StudienstiftungPersonImportDataProvider.class.getSimpleName()
                            + " is required.");
        }
    }

    /**
     * Returns only models whose external id already maps to an internal person id.
     */
    @Override
    protected Iterable<List<DatabasePersonImportModel>> getImportModels(
            final ImportSettings settings,
            final ImportStatistics statistics)
        throws ImportException {
        // Flattens the provider's batches lazily; the result is walked four times below, so those
        // batches must be iterable more than once.
        final Iterable<DatabasePersonImportModel> importModels =
                Iterables.concat(this._dataProvider.getImportModels(settings, statistics));
        // Models without an external id are left out of the lookup, and they can never pass the
        // filter below.
        final Iterable<String> externalIds = StreamSupport.stream(importModels.spliterator(), false)
                .map(DatabasePersonImportModel.TO_EXTERNAL_ID)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());

        // The count includes null models and models without an external id.
        IMPORT_LOG.info("Found " + Iterables.size(importModels) + " users in datasource.");

        // The filter below looks up the lower-cased external id, so a mapping only matches if this
        // map holds lower-case keys.
        Map<String, PersonId> internalIds = this._personImportMappingDAO.getInternalIds(externalIds);

        // filter by those who already have an account
        List<DatabasePersonImportModel> importModelsForUpdate =
                StreamSupport.stream(importModels.spliterator(), false)
                        .filter(m -> m != null && m.getExternalId() != null
                                && internalIds.get(m.getExternalId().toLowerCase()) != null)
                        .collect(Collectors.toList());

        // Everything not kept counts as skipped: for 10 source models of which 7 have a mapping,
        // difference is 3 and 7 are updated.
        int difference = Iterables.size(importModels) - importModelsForUpdate.size();
        statistics.incSkipped(difference);

        IMPORT_LOG.info("Skipping " + difference + " users because they do not yet have an account.");
        IMPORT_LOG.info("Updating " + importModelsForUpdate.size() + " users.");

        // All kept models go on as a single batch, whatever batching the provider used.
        return ImmutableList.of(importModelsForUpdate);
    }

    @Override
    public DatabasePersonImportModel getAndMapPersonImportModel(final String email, final TenantId tenantId)
            throws ImportException {
        // These statistics are local to this call and never reach the caller.
        final ImportStatistics statistics = new ImportStatistics(this._clock.now());
        final DatabasePersonImportModel importModelByMail = this._dataProvider.getImportModelByMail(email, tenantId, statistics);
        if (importModelByMail == null) {
            return null;
        }
        // The inherited provider method supplies the field names the import covers.
        final Set<String> importedFieldNames = this._dataProvider.getImportedFieldNames();
        final Collection<String> preProcessedFieldNames = importModelByMail.getPreProcessedFieldNames();
        // Union of the provider's imported fields and the fields the model marks as pre-processed,
        // with duplicates removed by the set.
        final Set<String> fieldNames =
                ImmutableSet.copyOf(Iterables.concat(importedFieldNames, preProcessedFieldNames));
        // Fills the model in place; it is then returned without being processed or stored.
        setImportedValues(importModelByMail, fieldNames);
        return importModelByMail;
    }

    @Override
    public DatabasePersonImportModel importPerson(final String email, final TenantId tenantId,
            final ImportUpdateEventCollector eventCollector) throws ImportException {
        // New statistics per call, so counts from single imports never add up across calls.
        final ImportStatistics statistics = new ImportStatistics(this._clock.now());
        final DatabasePersonImportModel importModelByMail = this._dataProvider.getImportModelByMail(email, tenantId, statistics);
        if (importModelByMail == null) {
            return null;
        }
        // drop the existing id mapping before the person is processed again
        this._personImportMappingDAO.removeIdMapping(importModelByMail.getExternalId());
        // Processed through the inherited import path with the caller's event collector, which
        // gathers the update events.
        return processImportModel(importModelByMail, statistics, eventCollector);
    }

}
