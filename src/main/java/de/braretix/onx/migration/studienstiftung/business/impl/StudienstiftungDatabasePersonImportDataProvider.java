/*
 * Serves single-person lookups from the import database: the DAO returns a raw row for an e-mail
 * address, and the inherited mapping turns that row into an import model for the tenant, so the
 * general bulk provider also works for one-off lookups.
 */
package de.braretix.onx.migration.studienstiftung.business.impl;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.impl.DatabasePersonImportDataProvider;
import de.braretix.onx.migration.business.model.ImportStatistics;
import de.braretix.onx.migration.integration.persistence.PersonImportDAO;
import de.braretix.onx.migration.shared.server.model.DatabasePersonImportModel;
import de.braretix.onx.migration.studienstiftung.business.StudienstiftungPersonImportDataProvider;

import java.util.Map;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;

@ParametersAreNonnullByDefault
public class StudienstiftungDatabasePersonImportDataProvider extends DatabasePersonImportDataProvider
        implements StudienstiftungPersonImportDataProvider<DatabasePersonImportModel> {

    @Autowired
    public StudienstiftungDatabasePersonImportDataProvider(final PersonImportDAO personImportDAO)
            throws ImportException {
        super(personImportDAO);
    }
    
    @Override
    public DatabasePersonImportModel getImportModelByMail(final String email, final TenantId tenantId,
            final ImportStatistics statistics) throws ImportException {
        // The row maps column names to values; null means no user with this address, and then
        // nothing is counted.
        Map<String, Object> user = _personImportDAO.getImportModelByMail(email);
        if (user == null) {
            return null;
        }
        
        // Counted before mapping, so a row whose mapping then throws still shows as processed.
        statistics.incProcessed(1);
        return mapToImportModel(user, tenantId, statistics);
    }
    
}
