/*
 * Publishes attribute values to a Kafka topic in two ways. Single persons go out when a
 * ProfileAttributesChangedEvent arrives on the Guava event bus. All persons go out through
 * publishAllForProfiles, which walks them in chunks of 1_000. Both paths read the current
 * attribute configuration and fetch values from ProfileReadWriteDataService. They pass each result
 * to send, which serializes it with JucoObjectMapper and hands it to the producer. When there is
 * no producer, both paths return at once and publish nothing.
 */
package de.braretix.onx.profile.business.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.collect.ImmutableMap;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.rest.JucoObjectMapper;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.kafka.impl.KafkaTopics;
import de.braretix.onx.person.integration.persistence.PersonDAO;
import de.braretix.onx.profile.business.ProfileAttributesChangesPublisher;
import de.braretix.onx.profile.business.ProfileReadWriteDataService;
import de.braretix.onx.profile.business.events.ProfileAttributesChangedEvent;
import de.braretix.onx.profile.model.ProfileAttributes;
import de.braretix.onx.profile.model.ProfileAttributesConfiguration;

import java.util.Map;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.producer.Callback;
import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * Sends the profile attributes of a person, as JSON keyed by the person id, whenever they change.
 */
@Service
@ParametersAreNonnullByDefault
public class ProfileAttributesChangesPublisherImpl implements ProfileAttributesChangesPublisher, ServerEventHandler {

  private static final Logger LOG = LoggerFactory.getLogger(ProfileAttributesChangesPublisherImpl.class);

  /**
   * Runs when each asynchronous send completes. A failure is only logged here, with no retry and
   * no rethrow, so callers of send see no error.
   */
  private static final Callback LOG_ERROR_CALLBACK = (metadata, exception) -> {
    if (exception != null) {
      LOG.error("Could not publish profile attributes", exception);
    }
  };

  /**
   * May be null; every use first checks it or runs behind such a check.
   */
  private final Producer<String, String> _producer;
  private final PersonDAO _personDAO;
  private final ProfileReadWriteDataService _profileReadWriteDataService;
  private final JucoObjectMapper _objectMapper;

  /**
   * The producer may be null; then nothing is published and ready() reports false.
   */
  @Autowired
  public ProfileAttributesChangesPublisherImpl(
      @Nullable @Qualifier("KAFKA_STRING_PRODUCER") final Producer<String, String> producer, final PersonDAO personDAO,
      final ProfileReadWriteDataService profileReadWriteDataService, final JucoObjectMapper objectMapper) {
    _producer = producer;
    _personDAO = personDAO;
    _profileReadWriteDataService = profileReadWriteDataService;
    _objectMapper = objectMapper;
  }

  @Override
  public boolean ready() {
    return _producer != null;
  }

  @Subscribe
  @AllowConcurrentEvents
  public void onProfileAttributesChanged(final ProfileAttributesChangedEvent event) {
    // Without a producer the event is dropped, and nothing is fetched.
    if (_producer == null) {
      return;
    }
    // The profile id selects the stored attributes, and the person id becomes the record key.
    final ProfileId profileId = event.getPersonId().asProfileId();
    send(event.getPersonId(), _profileReadWriteDataService.getProfileAttributesByProfileId(profileId,
        _profileReadWriteDataService.getAttributesConfiguration()));
  }

  @Override
  public void publishAllForProfiles() {
    if (_producer == null) {
      return;
    }
    // Loaded once before the walk and reused for every chunk.
    final ProfileAttributesConfiguration configuration = _profileReadWriteDataService.getAttributesConfiguration();
    // The DAO hands persons to the callback in chunks of 1_000, and the count it returns is only
    // logged at debug level.
    final int count = _personDAO.forAllPersonsChunked(1_000, persons -> {
      // Deleted persons are skipped, and every remaining profile is paired with the same
      // configuration. toImmutableMap throws if one chunk holds the same profile id twice.
      final Map<ProfileId, ProfileAttributesConfiguration> profiles = persons.stream()
          .filter(person -> !person.isDeleted())
          .collect(ImmutableMap.toImmutableMap(person -> person.getId().asProfileId(), person -> configuration));
      // Fetches the attributes of a whole chunk in one call, then sends one record per profile.
      _profileReadWriteDataService.getProfileAttributesByProfileId(profiles)
          .forEach((profileId, attributes) -> send(profileId.asPersonId(), attributes));
    });
    LOG.debug("published the profile attributes of {} persons", count);
  }

  private void send(final PersonId personId, final ProfileAttributes attributes) {
    try {
      // The send is asynchronous. Records of one person share the key personId.toString(), so with
      // Kafka's default partitioner they go to the same partition.
      _producer.send(new ProducerRecord<>(KafkaTopics.PROFILE_ATTRIBUTES_TOPIC, personId.toString(),
          _objectMapper.writeValueAsString(attributes)), LOG_ERROR_CALLBACK);
    } catch (final JsonProcessingException e) {
      // A serialization failure skips only this person. In the bulk walk, the remaining persons
      // are still sent.
      LOG.error("Could not publish profile attributes of " + personId, e);
    }
  }
}
