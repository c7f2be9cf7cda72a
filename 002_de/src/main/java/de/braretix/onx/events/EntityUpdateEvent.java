/*
 * Update event for an EntityId routed to visitEntity, with a Guava function that builds such
 * events from entity ids.
 */
package de.braretix.onx.events;

import com.google.common.base.Function;

import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;

public class EntityUpdateEvent extends UpdateEvent<EntityId> {
	public static final Function<EntityId, EntityUpdateEvent> FROM_ENTITY_ID = new Function<EntityId, EntityUpdateEvent>() {
		@Override
		public EntityUpdateEvent apply(EntityId input) {
			// A null input yields null, so a transform over a list containing null ids keeps its
			// positions and never builds an event holding a null id.
			return input != null ? new EntityUpdateEvent(input) : null;
		}
	};

	public EntityUpdateEvent(@Nonnull EntityId entityId) {
		super(entityId);
	}

	@Override
	public <T> T accept(UpdateEventVisitor<T> visitor) {
		return visitor.visitEntity(this);
	}
}
