/*
 * Starts the user group import in a remote import service over REST and turns its counters into
 * ImportStatistics. importUserGroups checks the settings flag, calls GET on the import path with
 * the current tenant id and maps the response. On a runtime failure it logs, mails a failure
 * notice and rethrows it as ImportException. doImport wraps that call and returns statistics with
 * one failed import whenever it throws. checkHealth probes the service's health endpoint.
 */
package de.braretix.onx.migration.business.impl;

import static de.braretix.onx.migration.business.PersonImportService.IMPORT_LOG;

import com.fasterxml.jackson.databind.JsonNode;
import com.ellebex.toro.admin.shared.server.superoperty.migration.MigrationSettings;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.base.Supplier;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.mail.business.ImportResultMailService;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.JustImportApiConnector;
import de.braretix.onx.migration.business.UserGroupImportService;
import de.braretix.onx.migration.business.model.ImportSettings;
import de.braretix.onx.migration.business.model.ImportStatistics;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestOperations;

@ParametersAreNonnullByDefault
public class TriggerJustImportUserGroupImportService implements UserGroupImportService, JustImportApiConnector {

    /**
     * Response body of the import call; the setters let the REST template's JSON converter fill
     * the counters.
     */
    static class ImportResult {

        private int _errors;
        private int _skipped;
        private int _insertedGroups;
        private int _successfulGroups;
        private int _successfulMembers;
        private int _updatedGroups;

        public int getSuccessfulMembers() {
            return _successfulMembers;
        }

        public void setSuccessfulMembers(final int successfulMembers) {
            _successfulMembers = successfulMembers;
        }

        public int getSuccessfulGroups() {
            return _successfulGroups;
        }

        public void setSuccessfulGroups(final int successfulGroups) {
            _successfulGroups = successfulGroups;
        }

        public int getInsertedGroups() {
            return _insertedGroups;
        }

        public void setInsertedGroups(final int insertedGroups) {
            _insertedGroups = insertedGroups;
        }

        public int getUpdatedGroups() {
            return _updatedGroups;
        }

        public void setUpdatedGroups(final int updatedGroups) {
            _updatedGroups = updatedGroups;
        }

        public int getErrors() {
            return _errors;
        }

        public void setErrors(final int errors) {
            _errors = errors;
        }

        public int getSkipped() {
            return _skipped;
        }

        public void setSkipped(final int skipped) {
            _skipped = skipped;
        }
    }

    private static final Logger LOG = LoggerFactory.getLogger(TriggerJustImportUserGroupImportService.class);

    private final ImportResultMailService _mailService;
    private final RestOperations _restTemplate;
    private final String _importInternalApiUrl;
    /**
     * Resolved on each import call rather than once at construction.
     */
    private final Supplier<TenantId> _importTenantIdSupplier;
    private final MigrationSettings _settings;

    @Autowired
    public TriggerJustImportUserGroupImportService(
            final ImportResultMailService mailService,
            @Qualifier("importRestTemplate") final RestOperations restTemplate,
            @Value("${just-import.internalApi.url}") final String importInternalApiUrl,
            @Qualifier("importTenantIdSupplier")
                    final Supplier<TenantId> importTenantIdSupplier,
            final MigrationSettings settings) {

        _mailService = mailService;
        _restTemplate = restTemplate;
        _importInternalApiUrl = importInternalApiUrl;
        _importTenantIdSupplier = importTenantIdSupplier;
        _settings = settings;
    }

    @Override
    public ImportStatistics importUserGroups() throws ImportException {
        // A disabled import throws before any log line or request; through doImport this becomes
        // statistics with one failure.
        if (!isEnabled()) {
            throw new ImportException("User group import is disabled");
        }
        IMPORT_LOG.info("****** IMPORT STARTED ({}) *********", getClass().getSimpleName());

        final ImportStatistics statistics = new ImportStatistics(DateTime.now());

        try {
            // The tenant id fills the {tenantId} URI variable, which the template encodes into the
            // path.
            final ImportResult importResult = _restTemplate.getForObject(
                    _importInternalApiUrl + "/import/userGroups/{tenantId}",
                    ImportResult.class,
                    _importTenantIdSupplier.get());

            mapImportResultToStatistics(statistics, importResult);

        } catch (final RuntimeException e) {
            LOG.error("Error triggering just-import REST-API for {}/import/userGroups.", _importInternalApiUrl, e);
            // The mail goes out before rethrowing, so callers of both importUserGroups and
            // doImport trigger it.
            _mailService.notifyImportFailed("Error importing user groups: " + e.getMessage());
            throw new ImportException(e);
        } finally {
            // Logged on success and failure alike; the end time below is set only when no
            // exception occurred.
            IMPORT_LOG.info("****** IMPORT FINISHED ({}) *********", getClass().getSimpleName());
        }
        statistics.setEndTime(DateTime.now());

        return statistics;
    }

    @Override
    public boolean isEnabled() {
        return _settings.isImportUserGroupsEnabled();
    }

    @Override
    @Nonnull
    public ImportStatistics doImport(final ImportSettings importSettings) {
        try {
            return importUserGroups();
        } catch (final ImportException | RuntimeException e) {
            IMPORT_LOG.error("Failed to trigger user group import", e);

            // Start and end are both now and one failure is counted, so the caller still gets a
            // non-null result.
            final ImportStatistics emptyResult = new ImportStatistics(DateTime.now(), DateTime.now());
            emptyResult.incFailedImports();
            return emptyResult;
        }
    }

    private void mapImportResultToStatistics(final ImportStatistics statistics, final ImportResult importResult) {
        // Example: 5 groups, 20 members and 2 errors give processed 27, failed 2 and successful
        // 25; skipped is counted on its own and is not part of processed.
        final int processed = importResult.getSuccessfulGroups() + importResult.getSuccessfulMembers() + importResult.getErrors();
        statistics.incProcessed(processed);
        statistics.incFailedImports(importResult.getErrors());

        statistics.incSuccessfulImports(importResult.getSuccessfulGroups() + importResult.getSuccessfulMembers());

        statistics.incUpdated(importResult.getUpdatedGroups());
        statistics.incInserted(importResult.getInsertedGroups());

        statistics.incSkipped(importResult.getSkipped());
    }

    @Override
    public void checkHealth() {
        try {
            // Only HttpStatusCodeException (4xx or 5xx) becomes a ServiceException with the
            // response body; other failures such as connection errors propagate as they are. A
            // successful body is ignored.
            _restTemplate.getForEntity(_importInternalApiUrl + "/monitoring/health", JsonNode.class);
        } catch (final HttpStatusCodeException e) {
            throw new ServiceException(
                    "Just import health check returned status: " + e.getMessage() + " (" + e.getResponseBodyAsString() + ")");
        }
    }
}
