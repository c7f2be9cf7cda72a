// Stand-in for the maker's permission service: consumes the topics the program's permission client publishes to
// (just.permission.roleAssignments.<kind> "role|replacement", just.permission.items.<TYPE> "TYPE,id",
// just.permission.config keyed by item type; a null value deletes) and the user group memberships that the people
// service publishes (just.people.userGroupMembers "USER_GROUP,uuid@PROFILE,id", true or ended), keeps the role
// assignments, memberships, items and configs, and answers the client's REST calls below {just-permission.api.url}:
// POST /roles/has, /roles/filter, /roles/filter-multi and /offsets/reached from what it has consumed.
package de.braretix.standin;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.braretix.permission.client.kafka.PermissionConfigProducer;
import de.braretix.permission.client.kafka.PermissionItemKafkaProducer;
import de.braretix.permission.client.kafka.SingleRoleAssignmentKafkaProducer;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.errors.WakeupException;
import org.apache.kafka.common.serialization.StringDeserializer;

final class PermissionServiceStandIn implements AutoCloseable {
  static final String PREFIX = "just-permission/api";
  private static final String USER_GROUP_MEMBERS_TOPIC = "just.people.userGroupMembers";
  private static final ObjectMapper JSON = new ObjectMapper();

  /** An item: its parent item id (or null) and its states. */
  private record Item(String parent, Set<String> states) {
  }

  /** Role to the roles whose holders also hold it. */
  private final Map<String, Set<String>> _replacements = new HashMap<>();
  private final Map<String, Item> _items = new HashMap<>();
  private final Map<String, JsonNode> _configs = new HashMap<>();
  /** Next offset to consume per "topic:partition". */
  private final Map<String, Long> _positions = new ConcurrentHashMap<>();
  private final KafkaConsumer<String, String> _consumer;
  private final Thread _thread;

  PermissionServiceStandIn(final RemoteServicesStandIn server, final String kafkaBootstrap) {
    server.route("POST", PREFIX + "/roles/has", (m, body) -> answer(hasRoles(read(body))));
    server.route("POST", PREFIX + "/roles/filter", (m, body) -> answer(filterRoles(read(body))));
    server.route("POST", PREFIX + "/roles/filter-multi", (m, body) -> answer(filterMulti(read(body))));
    server.route("POST", PREFIX + "/offsets/reached", (m, body) -> answer(reached(read(body))));
    final Properties config = new Properties();
    config.put(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, kafkaBootstrap);
    config.put(ConsumerConfig.GROUP_ID_CONFIG, "permission-stand-in-" + UUID.randomUUID());
    config.put(ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, "earliest");
    config.put(ConsumerConfig.METADATA_MAX_AGE_CONFIG, "300");
    config.put(ConsumerConfig.KEY_DESERIALIZER_CLASS_CONFIG, StringDeserializer.class.getName());
    config.put(ConsumerConfig.VALUE_DESERIALIZER_CLASS_CONFIG, StringDeserializer.class.getName());
    _consumer = new KafkaConsumer<>(config);
    _thread = new Thread(this::consume, "permission-stand-in");
    _thread.setDaemon(true);
    _thread.start();
  }

  private void consume() {
    try {
      _consumer.subscribe(Pattern.compile("just\\.permission\\..*|" + Pattern.quote(USER_GROUP_MEMBERS_TOPIC)));
      while (true) {
        for (final ConsumerRecord<String, String> record : _consumer.poll(Duration.ofMillis(100))) {
          synchronized (this) {
            keep(record.topic(), record.key(), record.value() == null ? null : JSON.readTree(record.value()));
          }
        }
        for (final TopicPartition partition : _consumer.assignment()) {
          _positions.put(partition.topic() + ':' + partition.partition(), _consumer.position(partition));
        }
      }
    } catch (final WakeupException e) {
      // closed
    } catch (final Exception e) {
      e.printStackTrace();
    } finally {
      _consumer.close();
    }
  }

  private void keep(final String topic, final String key, final JsonNode value) {
    final boolean membership = topic.equals(USER_GROUP_MEMBERS_TOPIC);
    if (membership && !key.contains("@PROFILE,")) {
      return; // not a membership, as the program reads it
    }
    if (membership || topic.startsWith(SingleRoleAssignmentKafkaProducer.TOPIC_PREFIX)) {
      // a member holds the group's role "USER_GROUP,uuid" through its profile role "PROFILE:id"
      final String[] roles = (membership ? key.replaceFirst("@PROFILE,", "|PROFILE:") : key).split("\\|", 2);
      if (value == null || value.isBoolean() && !value.booleanValue()) {
        _replacements.getOrDefault(roles[0], new HashSet<>()).remove(roles[1]);
      } else {
        _replacements.computeIfAbsent(roles[0], r -> new HashSet<>()).add(roles[1]);
      }
    } else if (topic.startsWith(PermissionItemKafkaProducer.TOPIC_PREFIX)) {
      if (value == null) {
        _items.remove(key);
      } else {
        final Set<String> states = new HashSet<>();
        value.path("states").forEach(s -> states.add(s.asText()));
        _items.put(key, new Item(value.path("parent").isTextual() ? value.get("parent").asText() : null, states));
      }
    } else if (topic.equals(PermissionConfigProducer.TOPIC)) {
      if (value == null) {
        _configs.remove(key);
      } else {
        _configs.put(key, value);
      }
    }
  }

  private static JsonNode read(final String body) {
    try {
      return JSON.readTree(body);
    } catch (final Exception e) {
      throw new IllegalArgumentException(e);
    }
  }

  private static RemoteServicesStandIn.Answer answer(final Object value) {
    try {
      return new RemoteServicesStandIn.Answer(200, JSON.writeValueAsString(value));
    } catch (final Exception e) {
      throw new IllegalStateException(e);
    }
  }

  private static Set<String> strings(final JsonNode array) {
    final Set<String> strings = new HashSet<>();
    array.forEach(s -> strings.add(s.asText()));
    return strings;
  }

  private synchronized Map<String, String> hasRoles(final JsonNode request) {
    final Set<String> userRoles = strings(request.path("userRoles"));
    final Map<String, String> result = new LinkedHashMap<>();
    for (final String role : strings(request.path("roles"))) {
      final String itemId = itemId(role);
      result.put(role, itemId != null && _configs.containsKey(type(itemId)) && !_items.containsKey(itemId) ? "NOT_FOUND"
        : holds(role, userRoles, new HashSet<>()) ? "OK" : "NOT_ALLOWED");
    }
    return result;
  }

  private synchronized List<String> filterRoles(final JsonNode request) {
    final Set<String> userRoles = strings(request.path("userRoles"));
    return strings(request.path("roles")).stream().filter(role -> holds(role, userRoles, new HashSet<>())).toList();
  }

  private synchronized Map<String, List<String>> filterMulti(final JsonNode request) {
    final Map<String, List<String>> result = new LinkedHashMap<>();
    request.fields().forEachRemaining(e -> {
      final List<String> granted = strings(e.getValue()).stream()
        .filter(role -> holds(role, Set.of(e.getKey()), new HashSet<>())).toList();
      if (!granted.isEmpty()) {
        result.put(e.getKey(), new ArrayList<>(granted));
      }
    });
    return result;
  }

  private boolean reached(final JsonNode request) {
    final boolean[] reached = {true};
    request.fields().forEachRemaining(e -> reached[0] &= _positions.getOrDefault(e.getKey(), 0L) > e.getValue().asLong());
    return reached[0];
  }

  /** The item id a role names ("READ:PROFILE,12" names "PROFILE,12"), or null. */
  private static String itemId(final String role) {
    final String param = role.substring(role.indexOf(':') + 1);
    return param.indexOf(',') > 0 ? param : null;
  }

  private static String type(final String itemId) {
    return itemId.substring(0, itemId.indexOf(','));
  }

  /** Whether one of the user roles grants the role: itself, a replacement, or the item's config. */
  private boolean holds(final String role, final Set<String> userRoles, final Set<String> seen) {
    if (userRoles.contains(role)) {
      return true;
    }
    if (!seen.add(role)) {
      return false;
    }
    for (final String replacement : _replacements.getOrDefault(role, Set.of())) {
      if (holds(replacement, userRoles, seen)) {
        return true;
      }
    }
    final String itemId = itemId(role);
    final Item item = itemId == null ? null : _items.get(itemId);
    if (item == null) {
      return false;
    }
    final JsonNode right = _configs.getOrDefault(type(itemId), JSON.createObjectNode()).path("rights")
      .path(role.substring(0, role.indexOf(':')));
    // the owner of an item "TYPE,id" is the one holding the role "TYPE:id"
    if (right.path("owner").asBoolean() && holds(itemId.replaceFirst(",", ":"), userRoles, seen)) {
      return true;
    }
    for (final JsonNode parentRole : right.path("parentRoles")) {
      final String name = parentRole.asText();
      final boolean excluded = strings(right.path("notInStates").path(name)).stream().anyMatch(item.states()::contains);
      // MEMBER of a parent "TYPE,id" is the role "TYPE:id"; another right is that right on the parent
      if (item.parent() != null && !excluded && holds("MEMBER".equals(name) ? item.parent().replaceFirst(",", ":")
        : name + ':' + item.parent(), userRoles, seen)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void close() {
    _consumer.wakeup();
  }
}
