// Stand-in for the maker's Kafka client library: a KafkaCleaningProducer over a real Kafka producer.
// beginRefill reads every partition of the topic from its start with a consumer that the factory
// makes and assigns per partition, to learn the live keys; sends during the refill are tracked,
// and finishRefill deletes the keys not sent again by sending null values.
package de.braretix.kafka.client;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.function.Function;

import javax.annotation.Nonnull;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerGroupMetadata;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.consumer.OffsetAndMetadata;
import org.apache.kafka.clients.producer.Callback;
import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.apache.kafka.common.Metric;
import org.apache.kafka.common.MetricName;
import org.apache.kafka.common.PartitionInfo;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.Uuid;
import org.apache.kafka.common.metrics.KafkaMetric;
import org.apache.kafka.common.serialization.StringDeserializer;

public class KafkaCleaningProducerImpl<K, V> implements KafkaCleaningProducer<K, V> {

    private static final Duration POLL_TIMEOUT = Duration.ofMillis(500);

    private final Producer<K, V> _delegate;

    private final Function<TopicPartition, Consumer<K, ?>> _consumerFactory;

    private final List<RefillState> _refills = new CopyOnWriteArrayList<>();

    public KafkaCleaningProducerImpl(@Nonnull final Producer<K, V> delegate,
            @Nonnull final Function<TopicPartition, Consumer<K, ?>> consumerFactory) {
        _delegate = delegate;
        _consumerFactory = consumerFactory;
    }

    /**
     * A String consumer without group, assigned to the one partition.
     */
    @Nonnull
    public static Consumer<String, String> createStringConsumer(@Nonnull final TopicPartition tp, @Nonnull final Properties config) {
        final KafkaConsumer<String, String> consumer = new KafkaConsumer<>(config, new StringDeserializer(), new StringDeserializer());
        consumer.assign(Collections.singleton(tp));
        return consumer;
    }

    @Override
    public KafkaCleaningProducerState<K> beginRefill(final String topic) {
        final RefillState state = new RefillState(topic, readLiveKeys(topic));
        _refills.add(state);
        return state;
    }

    private Set<K> readLiveKeys(final String topic) {
        final Set<K> keys = ConcurrentHashMap.newKeySet();
        for (final PartitionInfo partition : _delegate.partitionsFor(topic)) {
            final TopicPartition tp = new TopicPartition(topic, partition.partition());
            try (Consumer<K, ?> consumer = _consumerFactory.apply(tp)) {
                consumer.seekToBeginning(Collections.singleton(tp));
                final long end = consumer.endOffsets(Collections.singleton(tp)).get(tp);
                while (consumer.position(tp) < end) {
                    for (final ConsumerRecord<K, ?> record : consumer.poll(POLL_TIMEOUT)) {
                        if (record.value() == null) {
                            keys.remove(record.key());
                        } else {
                            keys.add(record.key());
                        }
                    }
                }
            }
        }
        return keys;
    }

    private void track(final ProducerRecord<K, V> record) {
        for (final RefillState state : _refills) {
            if (state._topic.equals(record.topic())) {
                state._notSentAgain.remove(record.key());
            }
        }
    }

    private final class RefillState implements KafkaCleaningProducerState<K> {

        private final String _topic;

        private final Set<K> _notSentAgain;

        private RefillState(final String topic, final Set<K> liveKeys) {
            _topic = topic;
            _notSentAgain = liveKeys;
        }

        @Override
        public void finishRefill() {
            _refills.remove(this);
            for (final K key : _notSentAgain) {
                _delegate.send(new ProducerRecord<K, V>(_topic, key, null));
            }
            _delegate.flush();
        }
    }

    @Override
    public Future<RecordMetadata> send(final ProducerRecord<K, V> record) {
        track(record);
        return _delegate.send(record);
    }

    @Override
    public Future<RecordMetadata> send(final ProducerRecord<K, V> record, final Callback callback) {
        track(record);
        return _delegate.send(record, callback);
    }

    @Override
    public void initTransactions() {
        _delegate.initTransactions();
    }

    @Override
    public void beginTransaction() {
        _delegate.beginTransaction();
    }

    @Override
    public void sendOffsetsToTransaction(final Map<TopicPartition, OffsetAndMetadata> offsets, final ConsumerGroupMetadata groupMetadata) {
        _delegate.sendOffsetsToTransaction(offsets, groupMetadata);
    }

    @Override
    public void commitTransaction() {
        _delegate.commitTransaction();
    }

    @Override
    public void abortTransaction() {
        _delegate.abortTransaction();
    }

    @Override
    public void registerMetricForSubscription(final KafkaMetric metric) {
        _delegate.registerMetricForSubscription(metric);
    }

    @Override
    public void unregisterMetricFromSubscription(final KafkaMetric metric) {
        _delegate.unregisterMetricFromSubscription(metric);
    }

    @Override
    public void flush() {
        _delegate.flush();
    }

    @Override
    public List<PartitionInfo> partitionsFor(final String topic) {
        return _delegate.partitionsFor(topic);
    }

    @Override
    public Map<MetricName, ? extends Metric> metrics() {
        return _delegate.metrics();
    }

    @Override
    public Uuid clientInstanceId(final Duration timeout) {
        return _delegate.clientInstanceId(timeout);
    }

    @Override
    public void close() {
        _delegate.close();
    }

    @Override
    public void close(final Duration timeout) {
        _delegate.close(timeout);
    }
}
