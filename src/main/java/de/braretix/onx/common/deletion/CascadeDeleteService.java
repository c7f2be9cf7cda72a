package de.braretix.onx.common.deletion;

import de.braretix.onx.container.shared.model.ItemId;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Runs all deletion handlers for deleted items.
 */
public interface CascadeDeleteService {

  void cascadeDelete(@Nonnull Set<? extends ItemId> parentIds, @Nonnull DeletionContext deletionContext);
}
