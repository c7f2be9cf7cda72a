// Stand-in for the permission service client library: sends items to the Kafka topics
// "just.permission.items.<TYPE>", keyed by item id.
package de.braretix.permission.client.kafka;

import de.braretix.kafka.client.KafkaCleaningProducer;
import de.braretix.permission.client.PermissionOffsetChecker;

import java.time.Clock;
import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONObject;

public class PermissionItemKafkaProducer extends AbstractPermissionKafkaProducer implements PermissionItemProducer {

  public static final String TOPIC_PREFIX = "just.permission.items.";

  public PermissionItemKafkaProducer(@Nullable final KafkaCleaningProducer<String, String> producer,
      final PermissionOffsetChecker offsetChecker, final Clock clock) {
    super(producer, offsetChecker, clock);
  }

  private static String topic(final String itemId) {
    final int comma = itemId.indexOf(',');
    return TOPIC_PREFIX + (comma < 0 ? itemId : itemId.substring(0, comma));
  }

  @Override
  public WaitForOffsets publishItem(final String itemId, final Optional<String> parentId, final String[] states) {
    return send(topic(itemId), itemId, new JSONObject().put("id", itemId).put("parent", parentId.orElse(null))
        .put("states", new JSONArray(Arrays.stream(states).filter(Objects::nonNull).collect(Collectors.toList()))));
  }

  @Override
  public WaitForOffsets publishDeletedItem(final String itemId) {
    return send(topic(itemId), itemId, null);
  }

  @Override
  public void republish(final String itemType, final Runnable refill) {
    republish(java.util.List.of(TOPIC_PREFIX + itemType), refill);
  }
}
