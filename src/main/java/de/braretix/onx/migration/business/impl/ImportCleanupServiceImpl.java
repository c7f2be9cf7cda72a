/*
 * Deletes per-tenant import and export directories when a tenant's import data is to be removed.
 * For the CSV import provider and for the generated-accounts export configuration it takes the
 * configured file name and deletes the tenant directory that ImportFilenameUtil places beside it,
 * not only the file. Either source may be absent, in which case its part is skipped.
 */
package de.braretix.onx.migration.business.impl;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.migration.business.CSVExportGeneratedAccountsImportPostProcessorConfiguration;
import de.braretix.onx.migration.business.CSVImportDataProvider;
import de.braretix.onx.migration.business.ImportCleanupService;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@ParametersAreNonnullByDefault
@Service
public class ImportCleanupServiceImpl implements ImportCleanupService {

    private static final Logger LOG =
            LoggerFactory.getLogger(ImportCleanupServiceImpl.class);

    private final CSVImportDataProvider _csvImportDataProvider;
    private final CSVExportGeneratedAccountsImportPostProcessorConfiguration _csvGeneratedAccountsConfiguration;

    /**
     * Both collaborators are optional; the provider is injected by qualifier and may be left unset
     * when no such bean exists.
     */
    public ImportCleanupServiceImpl(
            @Qualifier("csvPersonImportDataProvider") @Autowired(required = false)
            @Nullable final CSVImportDataProvider csvImportDataProvider,
            @Nullable final CSVExportGeneratedAccountsImportPostProcessorConfiguration csvGeneratedAccountsConfiguration) {
        _csvImportDataProvider = csvImportDataProvider;
        _csvGeneratedAccountsConfiguration = csvGeneratedAccountsConfiguration;
    }

    @Override
    public void removeImportFiles(final TenantId tenantId) {
        if (_csvImportDataProvider != null) {
            final String csvFilename = _csvImportDataProvider.getCsvFilename();
            // The directory sits next to the configured file and is named after the tenant id, so
            // deleting it removes every file stored for this tenant there.
            final Path tenantDirectory =
                    ImportFilenameUtil
                            .getTenantDirectory(tenantId, Paths.get(csvFilename));

            try {
                FileUtils.deleteDirectory(tenantDirectory.toFile());
                LOG.debug("Removed import directory: {}", tenantDirectory);
            } catch (final IOException e) {
                LOG.warn(
                        "Could not remove csv import files for tenant " + tenantId,
                        e);
            }
        }

        // Handled separately from the import files, so each cleanup succeeds or fails on its own.
        if (_csvGeneratedAccountsConfiguration != null) {
            final String outputFilename =
                    _csvGeneratedAccountsConfiguration.getOutputFilename();
            final Path tenantDirectory =
                    ImportFilenameUtil
                            .getTenantDirectory(tenantId, Paths.get(outputFilename));
            try {
                FileUtils.deleteDirectory(tenantDirectory.toFile());
                LOG.debug("Removed export directory: {}", tenantDirectory);
            } catch (final IOException e) {
                LOG.warn(
                        "Could not remove generated accounts csv files for tenant "
                                + tenantId,
                        e);
            }
        }
    }
}
