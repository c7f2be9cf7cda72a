// Stand-in for the permission service client library: publishes the items permissions are given on.
package de.braretix.permission.client.kafka;

import java.util.Optional;

import javax.annotation.Nonnull;

public interface PermissionItemProducer {

  /** The item id is "TYPE,id"; the parent's permissions apply to the item; states like "DEACTIVATED" (null entries ignored). */
  @Nonnull
  WaitForOffsets publishItem(@Nonnull String itemId, @Nonnull Optional<String> parentId, @Nonnull String[] states);

  @Nonnull
  WaitForOffsets publishDeletedItem(@Nonnull String itemId);

  /** Publishes anew all items of the type: refill publishes them, the others of the type are deleted. */
  void republish(@Nonnull String itemType, @Nonnull Runnable refill);
}
