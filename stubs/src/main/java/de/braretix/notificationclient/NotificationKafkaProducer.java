// Stand-in for the notification client library of the notification service: called members only,
// really producing the notification as JSON to the Kafka topic "just.notifications".
package de.braretix.notificationclient;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import de.braretix.kafka.client.KafkaCleaningProducer;
import de.braretix.notificationclient.model.Notification;

import java.io.UncheckedIOException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.kafka.clients.producer.ProducerRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends each notification as one JSON record, keyed by its id, to {@link #TOPIC}.
 */
public class NotificationKafkaProducer implements NotificationProducer {

    public static final String TOPIC = "just.notifications";

    private static final Logger LOG = LoggerFactory.getLogger(NotificationKafkaProducer.class);

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper().registerModule(new JavaTimeModule())
            .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);

    private final KafkaCleaningProducer<String, String> _producer;

    public NotificationKafkaProducer(@Nullable final KafkaCleaningProducer<String, String> producer) {
        _producer = producer;
    }

    @Override
    public void dispatchNotification(@Nonnull final Notification notification) {
        if (notification.getReceivers().isEmpty()) {
            throw new AssertionError("notification without receivers");
        }
        if (_producer == null) {
            LOG.warn("no Kafka producer, notification {} not sent", notification.getId());
            return;
        }
        try {
            _producer.send(new ProducerRecord<>(TOPIC, notification.getId().toString(),
                    OBJECT_MAPPER.writeValueAsString(notification)), (metadata, e) -> {
                        if (e != null) {
                            LOG.error("Could not send notification {}", notification.getId(), e);
                        }
                    });
        } catch (final JsonProcessingException e) {
            throw new UncheckedIOException(e);
        }
    }
}
