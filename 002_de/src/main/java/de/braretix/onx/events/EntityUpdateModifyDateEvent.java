/*
 * Update event for an EntityId routed to visitEntityModifyDate; two instances are equal only when
 * their entity ids are equal.
 */
package de.braretix.onx.events;

import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class EntityUpdateModifyDateEvent extends UpdateEvent<EntityId> {

    public EntityUpdateModifyDateEvent(EntityId itemId) {
        super(itemId);
    }

    @Override
    public <T> T accept(UpdateEventVisitor<T> visitor) {
        return visitor.visitEntityModifyDate(this);
    }
}
