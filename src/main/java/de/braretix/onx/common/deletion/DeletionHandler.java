/*
 * Interface for components that remove the data depending on the given deleted parent items,
 * within the caller's deletion context.
 */
package de.braretix.onx.common.deletion;

import de.braretix.onx.container.shared.model.ItemId;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Deletes what depends on deleted items.
 */
public interface DeletionHandler {

  void handleCascadeDelete(@Nonnull Set<? extends ItemId> parentIds, @Nonnull DeletionContext deletionContext);
}
