package de.braretix.onx.person.business;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Cached reads and writes of persons, in one service.
 */
@ParametersAreNonnullByDefault
public interface PersonReadWriteDataService extends PersonReadDataService, PersonWriteDataService {

  /**
   * Like getPersonIdByEmail, but only among the persons of the tenant.
   */
  @CheckForNull
  PersonId getPersonIdByEmailAndTenant(String email, @Nullable TenantId tenantId);
}
