package de.braretix.onx.kafka;

import java.util.Properties;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.common.serialization.Deserializer;

/**
 * Settings and clients for Kafka. Every method gives null when no Kafka is configured
 * (kafka.bootstrapServers blank).
 */
@ParametersAreNonnullByDefault
public interface KafkaConfigurationProvider
{
    @CheckForNull
    Properties consumerConfig(String groupid);

    /** Consumer settings without a group id. */
    @CheckForNull
    Properties manualConsumerConfig();

    @CheckForNull
    Properties producerConfig();

    @CheckForNull
    Consumer<String, String> stringConsumer(String groupId);

    @CheckForNull
    Consumer<String, String> stringConsumer(String groupId, int maxChunkSize, String autoResetOffsetStrategy);

    @CheckForNull
    Consumer<String, String> stringConsumer(String groupId, int maxChunkSize);

    @CheckForNull
    <K, V> Consumer<K, V> consumer(String groupId, Deserializer<K> keyDeserializer, Deserializer<V> valueDeserializer);
}
