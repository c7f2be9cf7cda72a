/*
 * Contract for deleting the import files that belong to one tenant.
 */
package de.braretix.onx.migration.business;

import de.braretix.onx.container.shared.model.TenantId;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface ImportCleanupService {

  void removeImportFiles(final TenantId tenantId);

}
