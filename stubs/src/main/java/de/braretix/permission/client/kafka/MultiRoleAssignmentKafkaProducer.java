// Stand-in for the permission service client library: the producer for assignments of many roles at
// once; the program creates it but sends nothing through it.
package de.braretix.permission.client.kafka;

import de.braretix.kafka.client.KafkaCleaningProducer;
import de.braretix.permission.client.PermissionOffsetChecker;

import java.time.Clock;

public class MultiRoleAssignmentKafkaProducer extends AbstractPermissionKafkaProducer {

  public MultiRoleAssignmentKafkaProducer(final KafkaCleaningProducer<String, String> producer,
      final PermissionOffsetChecker offsetChecker, final Clock clock) {
    super(producer, offsetChecker, clock);
  }
}
