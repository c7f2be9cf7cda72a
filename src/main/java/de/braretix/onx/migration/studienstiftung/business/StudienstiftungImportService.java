/*
 * Declares a person import service for one person found by e-mail address in a tenant, either
 * fully imported or only mapped into an import model.
 */
package de.braretix.onx.migration.studienstiftung.business;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.business.impl.ImportUpdateEventCollector;
import de.braretix.onx.migration.shared.server.model.DatabasePersonImportModel;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface StudienstiftungImportService extends PersonImportService {
    /**
     * May return null, as when no source record matches the e-mail; in the implementation shown,
     * any id mapping for the person is dropped before reprocessing.
     */
    @CheckForNull
    DatabasePersonImportModel importPerson(String email, TenantId tenantId,
            ImportUpdateEventCollector eventCollector)
            throws ImportException;
    
    /**
     * Builds and fills the import model without processing it; null means no match.
     */
    @CheckForNull
    DatabasePersonImportModel getAndMapPersonImportModel(final String email, final TenantId tenantId)
            throws ImportException;
}
