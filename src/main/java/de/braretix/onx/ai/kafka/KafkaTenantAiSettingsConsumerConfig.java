package de.braretix.onx.ai.kafka;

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

/**
 * The listener container factory of the tenant AI flag consumer. Its flags live in memory only, so
 * each start joins a new consumer group and reads just.tenants from the beginning.
 */
@EnableKafka
@Configuration
@ParametersAreNonnullByDefault
public class KafkaTenantAiSettingsConsumerConfig {
    private final KafkaConsumerConfig _kafkaConsumerConfig;

    KafkaTenantAiSettingsConsumerConfig(final KafkaConsumerConfig kafkaConsumerConfig) {
        _kafkaConsumerConfig = kafkaConsumerConfig;
    }

    @Bean
    public ConcurrentKafkaListenerContainerFactory<String, String> tenantAiSettingsListenerContainerFactory() {
        return _kafkaConsumerConfig.listenerContainerFactory(StringDeserializer.class,
                Map.of(ConsumerConfig.GROUP_ID_CONFIG, "just.toro.tenantAiSettingsConsumer." + UUID.randomUUID()));
    }
}
