/*
 * Publishes the current profile attribute configuration as JSON to a Kafka topic. This happens on
 * demand through publishDynamicAttributeConfiguration and also whenever a
 * ProfileAttributeConfigurationChangedEvent reaches onConfigurationChanged through the event bus.
 * Each publish reads the configuration fresh from the read-write data service, serializes it with
 * the shared object mapper and sends it under the one fixed key. When no producer bean exists, the
 * class does nothing at all.
 */
package de.braretix.onx.profile.business.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.rest.JucoObjectMapper;
import de.braretix.onx.kafka.impl.KafkaTopics;
import de.braretix.onx.profile.business.ProfileAttributesConfigPublisher;
import de.braretix.onx.profile.business.ProfileReadWriteDataService;
import de.braretix.onx.profile.business.events.ProfileAttributeConfigurationChangedEvent;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * Sends the profile attribute configuration, as JSON under the key "global", whenever it changes.
 */
@Service
@ParametersAreNonnullByDefault
public class ProfileAttributesConfigPublisherImpl implements ProfileAttributesConfigPublisher, ServerEventHandler {

  private static final Logger LOG = LoggerFactory.getLogger(ProfileAttributesConfigPublisherImpl.class);

  /**
   * Every record uses this one key, so all configuration messages belong to the same key of the
   * topic.
   */
  private static final String KEY = "global";

  /**
   * Nullable because the qualified producer bean is optional; when it is null, publishing is
   * skipped.
   */
  private final Producer<String, String> _producer;
  private final ProfileReadWriteDataService _profileReadWriteDataService;
  private final JucoObjectMapper _objectMapper;

  @Autowired
  public ProfileAttributesConfigPublisherImpl(
      @Nullable @Qualifier("KAFKA_STRING_PRODUCER") final Producer<String, String> producer,
      final ProfileReadWriteDataService profileReadWriteDataService, final JucoObjectMapper objectMapper) {
    _producer = producer;
    _profileReadWriteDataService = profileReadWriteDataService;
    _objectMapper = objectMapper;
  }

  /**
   * AllowConcurrentEvents lets the event bus call this from several threads at once. Each call
   * does its own independent read and send, and the calls share no mutable state.
   */
  @Subscribe
  @AllowConcurrentEvents
  public void onConfigurationChanged(final ProfileAttributeConfigurationChangedEvent event) {
    publishDynamicAttributeConfiguration();
  }

  @Override
  public void publishDynamicAttributeConfiguration() {
    // With no Kafka producer configured, nothing is published and nothing is logged.
    if (_producer == null) {
      return;
    }
    try {
      // send is asynchronous, so delivery failures reach the callback below rather than this try
      // block.
      _producer.send(new ProducerRecord<>(KafkaTopics.PROFILE_ATTRIBUTES_CONFIG_TOPIC, KEY,
          _objectMapper.writeValueAsString(_profileReadWriteDataService.getAttributesConfiguration())),
          (metadata, exception) -> {
            if (exception != null) {
              LOG.error("Could not publish the profile attribute configuration", exception);
            }
          });
    } catch (final JsonProcessingException e) {
      // Only a serialization failure lands here; in that case the record is never sent.
      LOG.error("Could not publish the profile attribute configuration", e);
    }
  }
}
