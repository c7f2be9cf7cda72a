package de.braretix.onx.events;

import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;

/**
 * {@link UpdateEvent} comes out when the version status of an entity is
 * updated apart from publication or unpublishing the article.
 *
 */
public class EntityVersionStatusUpdatedEvent extends UpdateEvent<EntityId> {

    /**
     * Dispatched to visitEntityVersionStatusUpdated; equal only to another status event carrying
     * the same entity id.
     */
    public EntityVersionStatusUpdatedEvent(@Nonnull EntityId entityId) {
        super(entityId);
    }

    @Override
    public <T> T accept(UpdateEventVisitor<T> visitor) {
        return visitor.visitEntityVersionStatusUpdated(this);
    }
}
