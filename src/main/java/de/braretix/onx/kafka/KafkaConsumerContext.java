package de.braretix.onx.kafka;

import javax.annotation.Nonnull;

/**
 * Given to {@link AbstractKafkaConsumer#process}: work to do once the batch's database transaction
 * and offset commit have succeeded.
 */
@FunctionalInterface
public interface KafkaConsumerContext
{
    void afterCommit(@Nonnull Runnable callback);
}
