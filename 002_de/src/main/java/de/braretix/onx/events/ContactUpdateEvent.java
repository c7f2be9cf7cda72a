/*
 * Update event for a ProfileId routed to visitContact; equality and hashing come from
 * UpdateEvent's rule that class and id must both match.
 */
package de.braretix.onx.events;

import de.braretix.onx.common.shared.model.ProfileId;

import javax.annotation.Nonnull;

public class ContactUpdateEvent extends UpdateEvent<ProfileId> {
	public ContactUpdateEvent(@Nonnull ProfileId id) {
		super(id);
	}

	@Override
	public <T> T accept(UpdateEventVisitor<T> visitor) {
		return visitor.visitContact(this);
	}
}
