package de.braretix.onx.tenant.integration.kafka;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Publishes persons' tenants to a Kafka topic.
 */
@ParametersAreNonnullByDefault
public interface PersonTenantPublisher {

    /**
     * Publishes the supplied
     * {@link de.braretix.onx.common.shared.model.PersonId} and
     * {@link TenantId} to a Kafka topic
     *
     * @param personId The person ID
     * @param tenantId The tenant id
     */
    void publishPersonTenant(PersonId personId, @Nullable TenantId tenantId);

    /**
     * Runs updateOperation between the start and the end of a refill of the topic, so what it
     * publishes forms the refill.
     */
    void republish(Runnable updateOperation);
}
