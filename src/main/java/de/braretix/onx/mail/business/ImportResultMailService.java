package de.braretix.onx.mail.business;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.migration.business.model.ImportStatistics;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Sends the mails about finished and failed imports.
 */
@ParametersAreNonnullByDefault
public interface ImportResultMailService {

  void notifyImportFailed(@Nullable String error, TenantId tenantId);

  /**
   * For the imports into the import tenant.
   */
  void notifyImportFailed(@Nullable String error);

  void sendImportResult(PersonId recipientId, ImportStatistics importStatistics);
}
