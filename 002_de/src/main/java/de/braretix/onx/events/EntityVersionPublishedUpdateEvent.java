package de.braretix.onx.events;

import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;

/**
 * {@link UpdateEvent} emitted when an article version is being published.
 *
 */
public class EntityVersionPublishedUpdateEvent extends UpdateEvent<EntityId> {

    /**
     * Dispatched to visitEntityVersionPublished; equal to another publish event only when the
     * entity ids match.
     */
    public EntityVersionPublishedUpdateEvent(@Nonnull EntityId entityId) {
        super(entityId);
    }

    @Override
    public <T> T accept(UpdateEventVisitor<T> visitor) {
        return visitor.visitEntityVersionPublished(this);
    }
}
