package de.braretix.onx.kafka;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.common.serialization.Deserializer;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.kafka.config.ConcurrentKafkaListenerContainerFactory;
import org.springframework.kafka.core.DefaultKafkaConsumerFactory;
import org.springframework.kafka.support.serializer.ErrorHandlingDeserializer;
import org.springframework.stereotype.Component;

/**
 * Settings shared by the Spring Kafka listener consumers: the broker, and key and value read through
 * an {@link ErrorHandlingDeserializer}, whose delegates each user sets.
 */
@Component
@ParametersAreNonnullByDefault
public class KafkaConsumerConfig
{
    private final String _bootstrapServers;

    public KafkaConsumerConfig(@Value("${kafka.bootstrapServers:}") final String bootstrapServers)
    {
        _bootstrapServers = bootstrapServers;
    }

    /**
     * Whether a broker is set; without one (blank kafka.bootstrapServers) the listener containers do not start.
     */
    public boolean isConfigured()
    {
        return !_bootstrapServers.isBlank();
    }

    /**
     * A new, changeable map on every call.
     */
    @Nonnull
    public Map<String, Object> defaultConsumerConfig()
    {
        final Map<String, Object> props = new HashMap<>();
        props.put(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, _bootstrapServers);
        props.put(ConsumerConfig.KEY_DESERIALIZER_CLASS_CONFIG, ErrorHandlingDeserializer.class);
        props.put(ConsumerConfig.VALUE_DESERIALIZER_CLASS_CONFIG, ErrorHandlingDeserializer.class);
        props.put(ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, "earliest");
        props.put(ConsumerConfig.ENABLE_AUTO_COMMIT_CONFIG, false);
        return props;
    }

    /**
     * A listener container factory over the default consumer config and the further settings, with
     * String keys and the given value deserializer as the delegates.
     */
    @Nonnull
    public <V> ConcurrentKafkaListenerContainerFactory<String, V> listenerContainerFactory(
            final Class<? extends Deserializer<V>> valueDeserializer, final Map<String, Object> settings)
    {
        final Map<String, Object> props = defaultConsumerConfig();
        props.putAll(settings);
        props.put(ErrorHandlingDeserializer.KEY_DESERIALIZER_CLASS, StringDeserializer.class);
        props.put(ErrorHandlingDeserializer.VALUE_DESERIALIZER_CLASS, valueDeserializer);

        final ConcurrentKafkaListenerContainerFactory<String, V> factory = new ConcurrentKafkaListenerContainerFactory<>();
        factory.setConsumerFactory(new DefaultKafkaConsumerFactory<>(props));
        factory.setAutoStartup(isConfigured());
        return factory;
    }
}
