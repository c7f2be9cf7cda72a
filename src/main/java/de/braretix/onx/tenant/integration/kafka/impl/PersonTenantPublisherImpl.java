/*
 * Publishes, for one person at a time, the set of tenants they belong to, keyed by the person's
 * profile id string. The value is a JSON array holding that one tenant id string, or no value at
 * all when the tenant is null. The producer is optional, and without one publishPersonTenant does
 * nothing. republish runs a caller-supplied operation between beginRefill and finishRefill on that
 * producer, so anything sent during the operation falls within one refill of the topic.
 */
package de.braretix.onx.tenant.integration.kafka.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableSet;

import de.braretix.kafka.client.KafkaCleaningProducer;
import de.braretix.kafka.client.KafkaCleaningProducerState;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.tenant.integration.kafka.PersonTenantPublisher;

import javax.annotation.Nullable;

import org.apache.kafka.clients.producer.ProducerRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class PersonTenantPublisherImpl implements PersonTenantPublisher {

    private static final Logger LOGGER = LoggerFactory.getLogger(PersonTenantPublisherImpl.class);

    /**
     * The name of the Kafka topic personId-tenantId pairs are published to
     */
    private static final String TOPIC = "just.persons.tenantIds";

    /**
     * May be null when no bean is available under the KAFKA_STRING_PRODUCER qualifier, as allowed
     * by the Nullable constructor parameter.
     */
    private final KafkaCleaningProducer<String, String> _producer;
    /**
     * The value JSON is written by a plain mapper created here, with default settings, not by an
     * injected one.
     */
    private final ObjectMapper _objectMapper;

    @Autowired
    public PersonTenantPublisherImpl(
            @Nullable @Qualifier("KAFKA_STRING_PRODUCER") final KafkaCleaningProducer<String, String> personTenantsProducer) {
        _objectMapper = new ObjectMapper();
        _producer = personTenantsProducer;
    }

    @Override
    public void publishPersonTenant(final PersonId personId, @Nullable final TenantId tenantId) {

        // Without a producer the call does nothing and logs nothing.
        if (_producer == null) {
            return;
        }

        try {
            // A tenant whose asString is t1 gives the value ["t1"]. A null tenant gives a record
            // with no value.
            final String value = tenantId == null
                    ? null
                    : _objectMapper.writeValueAsString(ImmutableSet.of(tenantId.asString()));
            // The key is the profile id string, so all records for one person share a key.
            _producer.send(new ProducerRecord<>(TOPIC, personId.asProfileId().asString(), value));

        } catch (final JsonProcessingException e) {
            LOGGER.error("Could not publish person tenant to Kafka", e);
        }
    }

    @Override
    public void republish(final Runnable callback) {
        // The refill state comes from the producer before the operation runs, and it is finished
        // on the same object afterwards.
        final KafkaCleaningProducerState<String> cleaningState = _producer.beginRefill(TOPIC);

        callback.run();

        // This is reached only if the callback returns normally. An exception from the callback
        // propagates out before finishRefill is called.
        cleaningState.finishRefill();
    }

}
