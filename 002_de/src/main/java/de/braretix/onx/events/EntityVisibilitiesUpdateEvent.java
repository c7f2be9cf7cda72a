package de.braretix.onx.events;

import de.braretix.onx.container.shared.model.EntityId;

/**
 * {@link UpdateEvent} that triggers updates of all cached visibility states of
 * children of the entity.
 *
 */
public class EntityVisibilitiesUpdateEvent extends UpdateEvent<EntityId> {

    /**
     * The id must be non-null, because getItemId promises a non-null result and equality relies on
     * it.
     */
    public EntityVisibilitiesUpdateEvent(EntityId itemId) {
        super(itemId);
    }

    @Override
    public <T> T accept(UpdateEventVisitor<T> visitor) {
        return visitor.visitEntityVisibilities(this);
    }
}
