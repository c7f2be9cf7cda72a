/*
 * Update event for an EntityId routed to visitEntityAdmin; it equals only another
 * EntityAdminUpdateEvent for the same id.
 */
package de.braretix.onx.events;

import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;

public class EntityAdminUpdateEvent extends UpdateEvent<EntityId> {
	public EntityAdminUpdateEvent(@Nonnull EntityId itemId) {
		super(itemId);
	}

	@Override
	public <T> T accept(UpdateEventVisitor<T> visitor) {
		return visitor.visitEntityAdmin(this);
	}
}
