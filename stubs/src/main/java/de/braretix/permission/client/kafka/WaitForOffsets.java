// Stand-in for the permission service client library: the records of one publish, to wait until the
// permission service has consumed them.
package de.braretix.permission.client.kafka;

import com.google.common.collect.ImmutableList;

import de.braretix.permission.client.PermissionOffsetChecker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.apache.kafka.clients.producer.RecordMetadata;
import org.apache.kafka.common.TopicPartition;

public final class WaitForOffsets {

  /** Nothing was sent (no Kafka configured), so there is nothing to wait for. */
  public static final WaitForOffsets NONE = new WaitForOffsets(ImmutableList.of(), null);

  private final List<Future<RecordMetadata>> _sent;
  private final PermissionOffsetChecker _offsetChecker;

  WaitForOffsets(final List<Future<RecordMetadata>> sent, final PermissionOffsetChecker offsetChecker) {
    _sent = sent;
    _offsetChecker = offsetChecker;
  }

  /** Blocks until the records are written and consumed by the permission service. */
  public void waitForOffsets() {
    final Map<TopicPartition, Long> offsets = new HashMap<>();
    for (final Future<RecordMetadata> future : _sent) {
      try {
        final RecordMetadata metadata = future.get();
        offsets.merge(new TopicPartition(metadata.topic(), metadata.partition()), metadata.offset(), Math::max);
      } catch (final InterruptedException e) {
        Thread.currentThread().interrupt();
        throw new IllegalStateException(e);
      } catch (final ExecutionException e) {
        throw new IllegalStateException("sending to the permission service failed", e.getCause());
      }
    }
    if (_offsetChecker != null) {
      _offsetChecker.waitForOffsets(offsets);
    }
  }
}
