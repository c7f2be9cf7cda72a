/*
 * Defines the listener container factory for app config consumers, with String keys and values. It
 * delegates to the shared KafkaConsumerConfig with String deserialization and no extra properties.
 */
package de.braretix.onx.ada.kafka;

import de.braretix.onx.kafka.KafkaConsumerConfig;

import java.util.Map;

import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.common.serialization.StringDeserializer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.kafka.annotation.EnableKafka;
import org.springframework.kafka.config.ConcurrentKafkaListenerContainerFactory;

/**
 * The listener container factory of the app config consumer; its group id is the listener id.
 */
@EnableKafka
@Configuration
@ParametersAreNonnullByDefault
public class KafkaAdaAppConfigConsumerConfig {
    private final KafkaConsumerConfig _kafkaConsumerConfig;

    KafkaAdaAppConfigConsumerConfig(final KafkaConsumerConfig kafkaConsumerConfig) {
        _kafkaConsumerConfig = kafkaConsumerConfig;
    }

    @Bean
    public ConcurrentKafkaListenerContainerFactory<String, String> adaAppConfigListenerContainerFactory() {
        // The empty map leaves every consumer property as KafkaConsumerConfig sets it. Listeners
        // refer to this factory by its bean name, which is the method name.
        return _kafkaConsumerConfig.listenerContainerFactory(StringDeserializer.class, Map.of());
    }
}
