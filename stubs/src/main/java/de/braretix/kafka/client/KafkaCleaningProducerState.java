// Stand-in for the maker's Kafka client library: one running refill of a topic (see
// KafkaCleaningProducer#beginRefill).
package de.braretix.kafka.client;

public interface KafkaCleaningProducerState<K> {

    /**
     * Sends a tombstone for every key the topic held at the start of the refill and that was not
     * sent again since, and ends the refill.
     */
    void finishRefill();
}
