/*
 * Update event keyed by any ItemId and not by a specific id type, routed to visitSubscriberUpdate.
 */
package de.braretix.onx.events;

import de.braretix.onx.container.shared.model.ItemId;

import javax.annotation.Nonnull;

public class SubscriberUpdateEvent extends UpdateEvent<ItemId> {

	public SubscriberUpdateEvent(@Nonnull ItemId itemId) {
		super(itemId);
	}

	@Override
	public <T> T accept(UpdateEventVisitor<T> visitor) {
		return visitor.visitSubscriberUpdate(this);
	}

}
