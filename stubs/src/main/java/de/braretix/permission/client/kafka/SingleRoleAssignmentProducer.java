// Stand-in for the permission service client library: publishes role assignments one at a time.
package de.braretix.permission.client.kafka;

import de.braretix.permission.client.model.Role;

import java.util.function.Predicate;

import javax.annotation.Nonnull;

public interface SingleRoleAssignmentProducer {

  /** Whoever holds the replacement also holds the role. */
  @Nonnull
  WaitForOffsets addRoleReplacement(@Nonnull Role role, @Nonnull Role replacement);

  @Nonnull
  WaitForOffsets deleteRoleReplacement(@Nonnull Role role, @Nonnull Role replacement);

  /**
   * Publishes anew all assignments of the roles matching the filter: refill adds them again, and the
   * former assignments of those roles that it does not add again are deleted.
   */
  void republish(@Nonnull Predicate<Role> roleFilter, @Nonnull Runnable refill);
}
