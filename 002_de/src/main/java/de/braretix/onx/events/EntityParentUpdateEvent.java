/*
 * Update event for an EntityId routed to visitEntityParent, with a Guava function that turns ids
 * into events typed as UpdateEvent<?>.
 */
package de.braretix.onx.events;

import com.google.common.base.Function;

import de.braretix.onx.container.shared.model.EntityId;

public class EntityParentUpdateEvent extends UpdateEvent<EntityId> {

    /**
     * Declared with UpdateEvent<?> as its result type, so mapped results carry the base type and
     * not EntityParentUpdateEvent.
     */
    public static final Function<EntityId, UpdateEvent<?>> TO_ENTITY_PARENT_UPDATE_EVENT =
            new Function<EntityId, UpdateEvent<?>>() {
                @Override
                public UpdateEvent<?> apply(EntityId input) {
                    // A null id maps to null and not to an event, because UpdateEvent declares its
                    // id @Nonnull.
                    if (input == null) {
                        return null;
                    }
                    return new EntityParentUpdateEvent(input);
                }
            };

    public EntityParentUpdateEvent(EntityId itemID) {
        super(itemID);
    }

    @Override
    public <T> T accept(UpdateEventVisitor<T> visitor) {
        return visitor.visitEntityParent(this);
    }
}
