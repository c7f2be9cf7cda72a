/*
 * Extends the generic import data provider with a lookup of one import model by e-mail address,
 * mapped for a tenant and counted into the given statistics.
 */
package de.braretix.onx.migration.studienstiftung.business;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.impl.PersonImportServiceImpl;
import de.braretix.onx.migration.business.model.ImportStatistics;
import de.braretix.onx.migration.shared.server.model.PersonImportModel;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface StudienstiftungPersonImportDataProvider<M extends PersonImportModel<?>>
        extends PersonImportServiceImpl.PersonImportDataProvider<M> {
    /**
     * A null result means the source holds no record for the address.
     */
    @CheckForNull
    M getImportModelByMail(final String email, final TenantId tenantId, final ImportStatistics statistics)
            throws ImportException;
}
