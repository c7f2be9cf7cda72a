package de.braretix.onx.ada.kafka;

import de.braretix.onx.kafka.KafkaConsumerConfig;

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
        final Map<String, Object> props = _kafkaConsumerConfig.defaultConsumerConfig();
        props.put(ErrorHandlingDeserializer.KEY_DESERIALIZER_CLASS, StringDeserializer.class);
        props.put(ErrorHandlingDeserializer.VALUE_DESERIALIZER_CLASS, StringDeserializer.class);

        final ConcurrentKafkaListenerContainerFactory<String, String> factory = new ConcurrentKafkaListenerContainerFactory<>();
        factory.setConsumerFactory(new DefaultKafkaConsumerFactory<>(props));
        return factory;
    }
}
