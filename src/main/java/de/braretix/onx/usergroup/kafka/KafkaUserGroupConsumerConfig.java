/*
 * Provides two Spring Kafka listener container factories, both built by the shared
 * KafkaConsumerConfig with no extra properties: one decodes values with UserGroupDeserializer into
 * UserGroup objects, the other reads plain String values in batches. Listeners pick a factory by
 * its bean name, which is the method name.
 */
package de.braretix.onx.usergroup.kafka;

import de.braretix.onx.kafka.KafkaConsumerConfig;
import de.braretix.onx.usergroup.model.UserGroup;

import java.util.Map;

import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.common.serialization.StringDeserializer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.kafka.annotation.EnableKafka;
import org.springframework.kafka.config.ConcurrentKafkaListenerContainerFactory;

/**
 * The listener container factories of the user group consumers. The group ids are the listener ids.
 */
@EnableKafka
@Configuration
@ParametersAreNonnullByDefault
public class KafkaUserGroupConsumerConfig {
    private final KafkaConsumerConfig _kafkaConsumerConfig;

    /**
     * Package-private, but Spring still injects KafkaConsumerConfig through it as the only
     * constructor.
     */
    KafkaUserGroupConsumerConfig(final KafkaConsumerConfig kafkaConsumerConfig) {
        _kafkaConsumerConfig = kafkaConsumerConfig;
    }

    @Bean
    public ConcurrentKafkaListenerContainerFactory<String, UserGroup> userGroupListenerContainerFactory() {
        return _kafkaConsumerConfig.listenerContainerFactory(UserGroupDeserializer.class, Map.of());
    }

    /**
     * The member listener takes a whole batch of records at once.
     */
    @Bean
    public ConcurrentKafkaListenerContainerFactory<String, String> userGroupMemberListenerContainerFactory() {
        final ConcurrentKafkaListenerContainerFactory<String, String> factory =
                _kafkaConsumerConfig.listenerContainerFactory(StringDeserializer.class, Map.of());
        // With this flag a listener on this factory receives a list of records per call instead of
        // one record at a time.
        factory.setBatchListener(true);
        return factory;
    }
}
