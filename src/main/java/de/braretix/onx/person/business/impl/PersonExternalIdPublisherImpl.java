/*
 * Publishes the mapping from each person to its external id on the Kafka topic
 * "just.persons.externalId", keyed by person id. A mapping's external id is split at the first "@"
 * into id and domain, and the configured field id and the tenant are added. Deleting a mapping
 * sends a null value for the person's key. A full republish reads all mappings, looks up their
 * persons in batches of 1000 to find tenants, and sends them inside a refill begun and finished on
 * the cleaning producer. Every public method does nothing when no producer bean exists.
 */
package de.braretix.onx.person.business.impl;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import de.braretix.kafka.client.KafkaCleaningProducer;
import de.braretix.kafka.client.KafkaCleaningProducerState;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.migration.integration.persistence.PersonImportMappingDAO;
import de.braretix.onx.person.business.PersonExternalIdPublisher;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang3.StringUtils;
import org.apache.kafka.clients.producer.Callback;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@ParametersAreNonnullByDefault
@Service
public class PersonExternalIdPublisherImpl implements PersonExternalIdPublisher {
	private static final Logger		LOG					= LoggerFactory.getLogger(PersonExternalIdPublisherImpl.class);
	private static final Callback	LOG_ERROR_CALLBACK	= (metadata, exception) -> {
															if (exception != null) {
																LOG.error("Could not publish PersonDataChangedEvent", exception);
															}
														};

	private final KafkaCleaningProducer<String, String>	_producer;
	private final PersonImportMappingDAO				_personImportMappingDAO;
	/**
	 * Comes from the "externalId" property and defaults to empty; empty or null means no "fieldId"
	 * is written.
	 */
	private final String								_externalIdField;
	private final PersonService							_personService;


	@Autowired
	public PersonExternalIdPublisherImpl(
			@Nullable @Qualifier("KAFKA_STRING_PRODUCER") final KafkaCleaningProducer<String, String> producer,
			@Nullable @Value("${externalId:}") final String externalIdField,
			final PersonImportMappingDAO personImportMappingDAO,
			final PersonService personService) {
		_producer = producer;
		_personImportMappingDAO = personImportMappingDAO;
		_externalIdField = externalIdField;
		_personService = personService;
	}


	@Override
	public void publishMapping(final PersonId personId, final String externalId, final TenantId tenantId) {
		if (_producer == null) {
			return;
		}
		// The limit of 2 splits only at the first "@": "abc@xyz@q" gives id "abc" and domain
		// "xyz@q", while "abc" gives one element and no domain field.
		final String[] externalIdSplit = externalId.split("@", 2);
		final JSONObject json = new JSONObject();
		try {
			json.put("externalId", externalIdSplit[0]);
			if (externalIdSplit.length > 1) {
				json.put("domain", externalIdSplit[1]);
			}
			if (!StringUtils.isEmpty(_externalIdField)) {
				json.put("fieldId", _externalIdField);
			}
			json.put("tenantId", tenantId);
			_producer.send(new ProducerRecord<>("just.persons.externalId", personId.toString(), json.toString()), LOG_ERROR_CALLBACK);
		} catch (final JSONException e) {
			LOG.error("Could not publish externalId mapping", e);
		}
	}


	@Override
	public void deleteMapping(final PersonId personId) {
		if (_producer == null) {
			return;
		}
		// A null value is Kafka's tombstone form, marking this person's key as having no mapping.
		_producer.send(
				new ProducerRecord<>("just.persons.externalId", personId.toString(), null),
				LOG_ERROR_CALLBACK);
	}


	@Override
	public void publishAllMappings() {
		if (_producer == null) {
			return;
		}
		// The map goes from external id to person id, so one person can appear under several keys.
		final Map<String, PersonId> mappings = _personImportMappingDAO.getAllMappings();
		// Every record sent before finishRefill belongs to this refill; finishRefill is reached
		// only if the whole loop completes without an exception.
		final KafkaCleaningProducerState<String> producerState = _producer.beginRefill("just.persons.externalId");
		// Batches of 1000 keep each person lookup bounded: 2500 mappings give batches of 1000,
		// 1000 and 500, and each batch makes one getPersonsByIds call.
		for (final List<Map.Entry<String, PersonId>> partition : Iterables.partition(mappings.entrySet(), 1_000)) {
			final ImmutableMap<PersonId, DBPerson> partitionPersons = _personService
					.getPersonsByIds(partition.stream().map(Map.Entry::getValue).collect(ImmutableSet.toImmutableSet()));
			for (final Map.Entry<String, PersonId> entry : partition) {
				final PersonId personId = entry.getValue();
				TenantId tenantId = null;
				// Persons the service does not return leave tenantId null, so their mapping is
				// skipped.
				if (partitionPersons.containsKey(personId)) {
					tenantId = partitionPersons.get(personId).getTenantId();
				}
				// only publish mappings whose person was found and has a tenant
				if (tenantId != null) {
					publishMapping(personId, entry.getKey(), tenantId);
				}
			}
		}
		producerState.finishRefill();
	}


	/**
	 * True only when a producer bean was injected; otherwise every publish and delete call is a
	 * no-op.
	 */
	@Override
	public boolean ready() {
		return _producer != null;
	}

}
