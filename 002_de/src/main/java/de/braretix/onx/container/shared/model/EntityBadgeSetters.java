/*
 * Adds write access to the badge's linked entities, description, version and last public version.
 * The linked-entity list is declared non-null, while both versions may be null.
 */
package de.braretix.onx.container.shared.model;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.shared.model.EntityVersionClientModel;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface EntityBadgeSetters extends EntityBadge, EntityInfoSetters {

  void setLinkedEntities(@Nonnull final ImmutableList<EntityInfo> linkedEntities);

  void setDescription(final String description);

  void setVersion(@Nullable final EntityVersionClientModel version);

  void setLastPublicVersion(@Nullable EntityVersionClientModel publicVersion);

}
