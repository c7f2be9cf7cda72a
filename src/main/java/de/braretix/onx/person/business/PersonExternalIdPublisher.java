package de.braretix.onx.person.business;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Publishes a mapping between a {@link PersonId} and an external id.
 */
@ParametersAreNonnullByDefault
public interface PersonExternalIdPublisher {

  /**
   * Publish the complete mapping
   */
  void publishAllMappings();

  /**
   * Publish a single mapping
   *
   * @param externalId The external id
   */
  void publishMapping(PersonId personId, String externalId, TenantId tenantId);

  /**
   * Delete the mapping entry with key {@code personId}
   */
  void deleteMapping(PersonId personId);

  /**
   * @return true if ready
   */
  boolean ready();
}
