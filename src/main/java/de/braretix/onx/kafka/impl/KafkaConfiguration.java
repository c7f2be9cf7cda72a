/*
 * Builds the Spring beans for Kafka client access: a primary string-to-string producer and a
 * KafkaAdmin, each created only when Kafka connection settings exist. The producer's properties
 * come from the injected KafkaConfigurationProvider, which returns null when no bootstrap servers
 * are configured, so the producer bean is then null. The admin bean is gated on the
 * kafka.bootstrapServers property directly. The producer is wrapped together with a factory that
 * builds a consumer for a given partition from the provider's manual consumer settings.
 */
package de.braretix.onx.kafka.impl;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;

import de.braretix.kafka.client.KafkaCleaningProducer;
import de.braretix.kafka.client.KafkaCleaningProducerImpl;
import de.braretix.onx.kafka.KafkaConfigurationProvider;

import java.time.Duration;
import java.util.Map;
import java.util.Properties;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.admin.AdminClientConfig;
import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.serialization.StringSerializer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.kafka.core.KafkaAdmin;

// Class is instantiated by Spring
@Configuration
@ParametersAreNonnullByDefault
public class KafkaConfiguration
{
    /**
     * Bean name of the producer, usable as a qualifier when injecting it by name.
     */
    public static final String KAFKA_STRING_PRODUCER = "KAFKA_STRING_PRODUCER";

    @Autowired
    private KafkaConfigurationProvider _kafkaConfigProvider;


    @Value("${kafka.bootstrapServers:}")
    private String _bootstrapServersUrl;


    @Bean(name = KAFKA_STRING_PRODUCER)
    @Primary
    @CheckForNull
    public KafkaCleaningProducer<String, String> createStringProducer()
    {
        // Null means no bootstrap servers are configured, and the bean then resolves to null
        // instead of failing startup.
        final Properties props = _kafkaConfigProvider.producerConfig();
        if (props == null) {
            return null;
        }
        final KafkaProducer<String, String> delegate =
                new KafkaProducer<String, String>(props, new StringSerializer(), new StringSerializer()) {
                    // The no-argument close waits at most one minute for pending sends before the
                    // producer shuts down.
                    @Override
                    public void close()
                    {
                        super.close(Duration.ofMinutes(1));
                    }
                };
        // The wrapper receives a factory instead of a ready consumer; each call of
        // createCleaningConsumer builds a new consumer for the given partition.
        return new KafkaCleaningProducerImpl<String, String>(delegate, this::createCleaningConsumer);
    }


    @Nonnull
    private Consumer<String, ?> createCleaningConsumer(final TopicPartition tp)
    {
        // The manual config carries no group id, and it is null when no bootstrap servers are set.
        return KafkaCleaningProducerImpl.createStringConsumer(tp, _kafkaConfigProvider.manualConsumerConfig());
    }


    @CheckForNull
    @Bean
    public KafkaAdmin admin(@Nullable @Value("${kafka.bootstrapServers:}") final String bootstrapServer)
    {
        if (Strings.isNullOrEmpty(bootstrapServer)) {
            return null;
        }
        Map<String, Object> configs = ImmutableMap.of(
                AdminClientConfig.BOOTSTRAP_SERVERS_CONFIG, bootstrapServer);
        KafkaAdmin kafkaAdmin = new KafkaAdmin(configs);
        // With this flag, an unreachable broker during admin initialization aborts application
        // startup instead of only being logged.
        kafkaAdmin.setFatalIfBrokerNotAvailable(true);
        return kafkaAdmin;
    }
}
