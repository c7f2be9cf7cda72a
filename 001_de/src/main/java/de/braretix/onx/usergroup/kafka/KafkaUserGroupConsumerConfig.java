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
import org.springframework.kafka.core.DefaultKafkaConsumerFactory;
import org.springframework.kafka.support.serializer.ErrorHandlingDeserializer;

/**
 * The listener container factories of the user group consumers. The group ids are the listener ids.
 */
@EnableKafka
@Configuration
@ParametersAreNonnullByDefault
public class KafkaUserGroupConsumerConfig {
    private final KafkaConsumerConfig _kafkaConsumerConfig;

    KafkaUserGroupConsumerConfig(final KafkaConsumerConfig kafkaConsumerConfig) {
        _kafkaConsumerConfig = kafkaConsumerConfig;
    }

    @Bean
    public ConcurrentKafkaListenerContainerFactory<String, UserGroup> userGroupListenerContainerFactory() {
        final Map<String, Object> props = _kafkaConsumerConfig.defaultConsumerConfig();
        props.put(ErrorHandlingDeserializer.KEY_DESERIALIZER_CLASS, StringDeserializer.class);
        props.put(ErrorHandlingDeserializer.VALUE_DESERIALIZER_CLASS, UserGroupDeserializer.class);

        final ConcurrentKafkaListenerContainerFactory<String, UserGroup> factory = new ConcurrentKafkaListenerContainerFactory<>();
        factory.setConsumerFactory(new DefaultKafkaConsumerFactory<>(props));
        return factory;
    }

    /**
     * The member listener takes a whole batch of records at once.
     */
    @Bean
    public ConcurrentKafkaListenerContainerFactory<String, String> userGroupMemberListenerContainerFactory() {
        final Map<String, Object> props = _kafkaConsumerConfig.defaultConsumerConfig();
        props.put(ErrorHandlingDeserializer.KEY_DESERIALIZER_CLASS, StringDeserializer.class);
        props.put(ErrorHandlingDeserializer.VALUE_DESERIALIZER_CLASS, StringDeserializer.class);

        final ConcurrentKafkaListenerContainerFactory<String, String> factory = new ConcurrentKafkaListenerContainerFactory<>();
        factory.setConsumerFactory(new DefaultKafkaConsumerFactory<>(props));
        factory.setBatchListener(true);
        return factory;
    }
}
