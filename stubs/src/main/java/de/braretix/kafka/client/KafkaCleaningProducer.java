// Stand-in for the maker's Kafka client library: a producer for compacted topics that can refill a
// topic, deleting (by tombstones) the keys that were not sent again during the refill.
package de.braretix.kafka.client;

import javax.annotation.Nonnull;

import org.apache.kafka.clients.producer.Producer;

public interface KafkaCleaningProducer<K, V> extends Producer<K, V> {

    /**
     * Remembers the keys the topic holds now; {@link KafkaCleaningProducerState#finishRefill()}
     * deletes those that were not sent again in between.
     */
    @Nonnull
    KafkaCleaningProducerState<K> beginRefill(@Nonnull String topic);
}
