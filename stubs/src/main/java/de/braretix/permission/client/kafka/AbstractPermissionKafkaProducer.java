// Stand-in for the permission service client library: common part of the producers that send role
// assignments and items to the permission service's Kafka topics (JSON values, a null value deletes).
package de.braretix.permission.client.kafka;

import com.google.common.collect.ImmutableList;

import de.braretix.kafka.client.KafkaCleaningProducer;
import de.braretix.kafka.client.KafkaCleaningProducerState;
import de.braretix.permission.client.PermissionOffsetChecker;

import java.time.Clock;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.apache.kafka.clients.producer.ProducerRecord;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class AbstractPermissionKafkaProducer {

  private static final Logger LOG = LoggerFactory.getLogger(AbstractPermissionKafkaProducer.class);

  private final KafkaCleaningProducer<String, String> _producer;
  private final PermissionOffsetChecker _offsetChecker;
  private final Clock _clock;

  AbstractPermissionKafkaProducer(@Nullable final KafkaCleaningProducer<String, String> producer,
      final PermissionOffsetChecker offsetChecker, final Clock clock) {
    _producer = producer;
    _offsetChecker = offsetChecker;
    _clock = clock;
  }

  /** Sends the value (with a timestamp added) or, for null, a tombstone. */
  final WaitForOffsets send(final String topic, final String key, @Nullable final JSONObject value) {
    if (_producer == null) {
      LOG.warn("no Kafka producer, {} {} not sent to the permission service", topic, key);
      return WaitForOffsets.NONE;
    }
    final String json = value == null ? null : value.put("timestamp", _clock.millis()).toString();
    return new WaitForOffsets(ImmutableList.of(_producer.send(new ProducerRecord<>(topic, key, json))), _offsetChecker);
  }

  /** Sends again everything refill sends to the topics; afterwards the keys not sent again are deleted. */
  final void republish(final List<String> topics, final Runnable refill) {
    if (_producer == null) {
      return;
    }
    final List<KafkaCleaningProducerState<String>> states = topics.stream().map(_producer::beginRefill)
        .collect(Collectors.toList());
    refill.run();
    states.forEach(KafkaCleaningProducerState::finishRefill);
  }
}
