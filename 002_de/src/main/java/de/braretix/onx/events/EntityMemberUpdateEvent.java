/*
 * Update event for an EntityId routed to visitEntityMember; it equals only another
 * EntityMemberUpdateEvent for the same id.
 */
package de.braretix.onx.events;

import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;

public class EntityMemberUpdateEvent extends UpdateEvent<EntityId> {
	public EntityMemberUpdateEvent(@Nonnull EntityId itemId) {
		super(itemId);
	}

	@Override
	public <T> T accept(UpdateEventVisitor<T> visitor) {
		return visitor.visitEntityMember(this);
	}
}
