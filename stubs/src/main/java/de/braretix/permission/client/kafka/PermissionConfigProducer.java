// Stand-in for the permission service client library: once the program has started, publishes the
// permission configs of getConfig() to the Kafka topic "just.permission.config", keyed by item type.
package de.braretix.permission.client.kafka;

import com.google.common.collect.ImmutableMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.event.EventListener;

public abstract class PermissionConfigProducer {

  public static final String TOPIC = "just.permission.config";

  private static final Logger LOG = LoggerFactory.getLogger(PermissionConfigProducer.class);

  private final Producer<String, String> _producer;

  protected PermissionConfigProducer(@Nullable final Producer<String, String> producer) {
    _producer = producer;
  }

  /** Item type to its permission config (JSON). */
  @Nonnull
  public abstract ImmutableMap<String, String> getConfig() throws PermissionConfigNotAvailableException;

  @EventListener(ApplicationReadyEvent.class)
  public void publishConfig() throws PermissionConfigNotAvailableException {
    if (_producer == null) {
      LOG.warn("no Kafka producer, permission config not published");
      return;
    }
    getConfig().forEach((type, config) -> _producer.send(new ProducerRecord<>(TOPIC, type, config)));
    _producer.flush();
  }
}
