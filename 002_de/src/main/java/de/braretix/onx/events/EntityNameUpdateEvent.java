/*
 * Update event for an EntityId routed to visitEntityName; the class-wide nonnull default marks the
 * constructor's id as not null.
 */
package de.braretix.onx.events;

import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class EntityNameUpdateEvent extends UpdateEvent<EntityId> {

	public EntityNameUpdateEvent(EntityId entityId) {
		super(entityId);
	}

	@Override
	public <T> T accept(UpdateEventVisitor<T> visitor) {
		return visitor.visitEntityName(this);
	}

}
