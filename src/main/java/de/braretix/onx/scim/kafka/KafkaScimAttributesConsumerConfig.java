/*
 * Builds the listener container factory that KafkaScimAttributesConsumer's listener names through
 * its containerFactory attribute. createConsumerFactory starts from the shared default consumer
 * settings, adds a group id and string delegates for the error-handling deserializer, and the bean
 * method wraps the result in a concurrent container factory whose startup depends on whether the
 * shared Kafka settings are configured.
 */
package de.braretix.onx.scim.kafka;

import de.braretix.onx.kafka.KafkaConsumerConfig;

import java.util.Map;
import java.util.UUID;

import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.kafka.annotation.EnableKafka;
import org.springframework.kafka.config.ConcurrentKafkaListenerContainerFactory;
import org.springframework.kafka.core.ConsumerFactory;
import org.springframework.kafka.core.DefaultKafkaConsumerFactory;
import org.springframework.kafka.support.serializer.ErrorHandlingDeserializer;

@EnableKafka
@Configuration
@ParametersAreNonnullByDefault
public class KafkaScimAttributesConsumerConfig {
    private final KafkaConsumerConfig _kafkaConsumerConfig;

    KafkaScimAttributesConsumerConfig(final KafkaConsumerConfig kafkaConsumerConfig) {
        _kafkaConsumerConfig = kafkaConsumerConfig;
    }

    /**
     * This is called from the bean method, not registered as a bean itself. Both key and value
     * delegates are plain string deserializers wrapped by ErrorHandlingDeserializer.
     */
    public ConsumerFactory<UUID, ScimImportedAttributes> createConsumerFactory() {
        // Settings put below override any entries with the same keys in the shared defaults.
        final Map<String, Object> props = _kafkaConsumerConfig.defaultConsumerConfig();

        // Consumers that share this group id split the topic's partitions between them.
        props.put(ConsumerConfig.GROUP_ID_CONFIG, "just.import.mappedProfileAttributes");
        props.put(ErrorHandlingDeserializer.KEY_DESERIALIZER_CLASS, StringDeserializer.class);
        props.put(ErrorHandlingDeserializer.VALUE_DESERIALIZER_CLASS, StringDeserializer.class);

        return new DefaultKafkaConsumerFactory<>(props);
    }

    @Bean
    public ConcurrentKafkaListenerContainerFactory<UUID, ScimImportedAttributes>
    scimMappedAttributesListenerContainerFactory() {
        final ConcurrentKafkaListenerContainerFactory<UUID, ScimImportedAttributes> factory =
                new ConcurrentKafkaListenerContainerFactory<>();

        factory.setConsumerFactory(createConsumerFactory());
        // When the shared settings are not configured, containers from this factory do not start
        // with the context, so listen receives no records.
        factory.setAutoStartup(_kafkaConsumerConfig.isConfigured());

        return factory;
    }
}
