/*
 * Assembles Kafka client properties and consumers from two injected settings: the bootstrap server
 * list and a maximum poll size. Every path funnels into manualConsumerConfig or producerConfig,
 * and both return null when the server list is blank. consumerConfig adds a group id on top of the
 * manual settings, and the consumer methods turn that into a KafkaConsumer, so every public method
 * yields null when Kafka is not configured. Public overloads fill in the configured chunk size and
 * a null reset strategy, then delegate to the private variants.
 */
package de.braretix.onx.kafka.impl;

import com.google.common.base.MoreObjects;

import de.braretix.onx.kafka.KafkaConfigurationProvider;

import java.util.Properties;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang3.StringUtils;
import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.producer.ProducerConfig;
import org.apache.kafka.common.serialization.Deserializer;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class KafkaConfigurationProviderImpl
        implements KafkaConfigurationProvider
{
    /**
     * Empty string when the property is unset; blank values disable all config and consumer
     * creation.
     */
    private final String _bootstrapServers;

    /**
     * Upper bound for max.poll.records, default 100; callers can lower it but never raise it.
     */
    private final int _maxChunkSize;


    @Autowired
    public KafkaConfigurationProviderImpl(@Nullable
                                          @Value("${kafka.bootstrapServers:}") final String bootstrapServers,
                                          @Value("${kafka.consumerMaxChunkSize:100}") final int maxChunkSize)
    {
        _bootstrapServers = bootstrapServers;
        _maxChunkSize = maxChunkSize;
    }


    @Override
    public Properties consumerConfig(final String groupid)
    {
        return consumerConfig(groupid, _maxChunkSize, null);
    }


    @CheckForNull
    private Properties consumerConfig(final String groupid,
                                      final int maxChunkSize,
                                      @Nullable final String autoResetOffsetStrategy)
    {
        final Properties props = manualConsumerConfig(maxChunkSize, autoResetOffsetStrategy);
        if (props != null) {
            // Only the group id is added; every other setting matches manualConsumerConfig.
            props.put(ConsumerConfig.GROUP_ID_CONFIG, groupid);
        }
        return props;
    }


    @Override
    public Properties manualConsumerConfig()
    {
        return manualConsumerConfig(_maxChunkSize, null);
    }


    @CheckForNull
    private Properties manualConsumerConfig(final int maxChunkSize,
                                            @Nullable final String autoResetOffsetStrategy)
    {
        if (StringUtils.isBlank(_bootstrapServers)) {
            return null;
        }
        final Properties props = new Properties();
        props.put(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, _bootstrapServers);
        // Offsets are never committed automatically, so consumers built from this config have to
        // commit positions themselves.
        props.put(ConsumerConfig.ENABLE_AUTO_COMMIT_CONFIG, "false");
        // A null strategy falls back to earliest, so a consumer without committed offsets starts
        // at the beginning of each partition.
        props.put(ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, MoreObjects.firstNonNull(autoResetOffsetStrategy,
                "earliest"));
        // The smaller of requested and configured size wins: with 100 configured, a request of 500
        // yields 100 and a request of 20 yields 20.
        props.put(ConsumerConfig.MAX_POLL_RECORDS_CONFIG, Math.min(maxChunkSize, _maxChunkSize));
        return props;
    }


    @Override
    public Properties producerConfig()
    {
        if (StringUtils.isBlank(_bootstrapServers)) {
            return null;
        }
        final Properties props = new Properties();
        props.put(ProducerConfig.BOOTSTRAP_SERVERS_CONFIG, _bootstrapServers);
        // All in-sync replicas must acknowledge each write, and with zero retries a failed send is
        // reported instead of resent.
        props.put(ProducerConfig.ACKS_CONFIG, "all");
        props.put(ProducerConfig.RETRIES_CONFIG, 0);
        // Batches up to 16384 bytes per partition and waits 1 ms to fill them; at most 33554432
        // bytes (32 MiB) of unsent records are buffered.
        props.put(ProducerConfig.BATCH_SIZE_CONFIG, 16384);
        props.put(ProducerConfig.LINGER_MS_CONFIG, 1);
        props.put(ProducerConfig.BUFFER_MEMORY_CONFIG, 33554432);
        return props;
    }


    @Override
    public Consumer<String, String> stringConsumer(final String groupId)
    {
        return stringConsumer(groupId, _maxChunkSize);
    }


    @Override
    public Consumer<String, String> stringConsumer(String groupId, int maxChunkSize, String autoResetOffsetStrategy)
    {
        // Each consumer gets fresh deserializer instances, because a KafkaConsumer closes its
        // deserializers when it is closed.
        return consumer(groupId, new StringDeserializer(), new StringDeserializer(), maxChunkSize, autoResetOffsetStrategy);
    }


    @Override
    public Consumer<String, String> stringConsumer(final String groupId, final int maxChunkSize)
    {
        return consumer(groupId, new StringDeserializer(), new StringDeserializer(), maxChunkSize, null);
    }


    @Override
    public <K, V> Consumer<K, V> consumer(final String groupId,
                                          final Deserializer<K> keyDeserializer,
                                          final Deserializer<V> valueDeserializer)
    {
        return consumer(groupId, keyDeserializer, valueDeserializer, _maxChunkSize, null);
    }


    @CheckForNull
    private <K, V> Consumer<K, V> consumer(final String groupId,
                                           final Deserializer<K> keyDeserializer,
                                           final Deserializer<V> valueDeserializer,
                                           final int maxChunkSize,
                                           @Nullable final String autoResetOffsetStrategy)
    {
        // A null config means no bootstrap servers, so no consumer is created and the caller
        // receives null.
        final Properties config = consumerConfig(groupId, maxChunkSize, autoResetOffsetStrategy);
        if (config == null) {
            return null;
        }

        return new KafkaConsumer<>(config, keyDeserializer, valueDeserializer);
    }
}
