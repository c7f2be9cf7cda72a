/*
 * Publishes user group membership changes to a Kafka topic keyed "profileId@userGroupId". Adding a
 * member writes an empty JSON object as the value, and removing one writes a null value
 * (tombstone) under the same key. Sends run asynchronously, and failures reported through the
 * callback are only logged. Without an injected producer, each call logs an error and returns
 * without sending.
 */
package de.braretix.onx.migration.business.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.annotations.VisibleForTesting;

import de.braretix.kafka.client.KafkaCleaningProducer;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.migration.business.UserGroupMembershipsImportPublisher;
import de.braretix.onx.usergroup.model.UserGroupId;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class UserGroupMembershipsImportPublisherImpl implements UserGroupMembershipsImportPublisher {

    protected static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();
    private static final Logger LOGGER = LoggerFactory.getLogger(UserGroupMembershipsImportPublisherImpl.class);
    /**
     * Serialized to "{}" on every add; the value carries no data, the key alone identifies the
     * membership.
     */
    private static final ObjectNode EMPTY_JSON_OBJECT = OBJECT_MAPPER.createObjectNode();
    @VisibleForTesting
    static final String MEMBER_TOPIC = "just.people.import.userGroupMembers";

    private final KafkaCleaningProducer<String, String> _kafkaProducer;

    public UserGroupMembershipsImportPublisherImpl(@Nullable final KafkaCleaningProducer<String, String> kafkaProducer) {
        // can be null when spring produces bean -> issue error while processing
        _kafkaProducer = kafkaProducer;
    }

    /**
     * Kafka invokes this once per record; only a non-null exception means the send failed.
     */
    private void logErrorCallback(final RecordMetadata metadata, @Nullable final Exception exception) {
        if (exception != null) {
            LOGGER.error("Could not publish group data to topic " + metadata.topic(), exception);
        }
    }

    @Override
    public void addProfileIdToUserGroup(final ProfileId profileId, final UserGroupId userGroupId) {
        if (_kafkaProducer == null) {
            LOGGER.error("Failed to create record for user group membership (usergroup: " + userGroupId + ", member: " + profileId
                    + "). KafkaProduce == null");
            return;
        }

        try {
            // Both methods build the key the same way, so on a compacted topic a later tombstone
            // replaces the membership record written here.
            _kafkaProducer.send(new ProducerRecord<>(
                            MEMBER_TOPIC,
                            profileId.asString() + "@" + userGroupId.toString(),
                            OBJECT_MAPPER.writeValueAsString(EMPTY_JSON_OBJECT)
                    ),
                    this::logErrorCallback);
        } catch (final JsonProcessingException e) {
            // Only serializing the value can raise this; send failures arrive through
            // logErrorCallback instead.
            LOGGER.error("Failed to create record for user group membership (usergroup: " + userGroupId + ", member: " + profileId
                    + ")", e);
        }

    }

    @Override
    public void removeProfileIdFromUserGroup(final ProfileId profileId, final UserGroupId userGroupId) {
        if (_kafkaProducer == null) {
            LOGGER.error("Failed to create record for user group membership (usergroup: " + userGroupId + ", member: " + profileId
                    + "). KafkaProduce == null");
            return;
        }

        // No try block here, since a null value needs no serialization.
        _kafkaProducer.send(new ProducerRecord<>(
                        MEMBER_TOPIC,
                        profileId.asString() + "@" + userGroupId.toString(),
                        null // Tombstone
                ),
                this::logErrorCallback);
    }
}
