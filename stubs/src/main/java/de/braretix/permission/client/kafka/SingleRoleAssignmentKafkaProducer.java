// Stand-in for the permission service client library: sends role assignments to the Kafka topics
// "just.permission.roleAssignments.<kind of role>", key "<role>|<replacement>".
package de.braretix.permission.client.kafka;

import de.braretix.kafka.client.KafkaCleaningProducer;
import de.braretix.permission.client.PermissionOffsetChecker;
import de.braretix.permission.client.model.Role;

import java.time.Clock;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import org.json.JSONObject;

public class SingleRoleAssignmentKafkaProducer extends AbstractPermissionKafkaProducer implements SingleRoleAssignmentProducer {

  public static final String TOPIC_PREFIX = "just.permission.roleAssignments.";

  public SingleRoleAssignmentKafkaProducer(@Nullable final KafkaCleaningProducer<String, String> producer,
      final PermissionOffsetChecker offsetChecker, final Clock clock) {
    super(producer, offsetChecker, clock);
  }

  static String topic(final Role role) {
    return TOPIC_PREFIX + role.getKind().toLowerCase(Locale.ENGLISH);
  }

  @Override
  public WaitForOffsets addRoleReplacement(final Role role, final Role replacement) {
    return send(topic(role), role + "|" + replacement,
        new JSONObject().put("role", role.asString()).put("replacement", replacement.asString()));
  }

  @Override
  public WaitForOffsets deleteRoleReplacement(final Role role, final Role replacement) {
    return send(topic(role), role + "|" + replacement, null);
  }

  @Override
  public void republish(final Predicate<Role> roleFilter, final Runnable refill) {
    // each kind of role has its own topic, so the filter picks the topics to refill
    republish(Stream.of(Role.STATIC, Role.TENANT, Role.PROFILE, Role.READ, Role.MANAGE)
        .map(kind -> Role.create(kind + ":*"))
        .filter(roleFilter)
        .map(SingleRoleAssignmentKafkaProducer::topic)
        .collect(Collectors.toList()), refill);
  }
}
