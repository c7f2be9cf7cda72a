/*
 * Update event for a ProfileId routed to visitPerson, with a Guava function that builds events
 * from profile ids.
 */
package de.braretix.onx.events;

import com.google.common.base.Function;

import de.braretix.onx.common.shared.model.ProfileId;

public class PersonUpdateEvent extends UpdateEvent<ProfileId> {
	public static final Function<ProfileId, PersonUpdateEvent> FROM_PROFILE_ID = new Function<ProfileId, PersonUpdateEvent>() {
		@Override
		public PersonUpdateEvent apply(ProfileId input) {
			// A null id yields null, so this function never builds an event that holds a null id.
			return input != null ? new PersonUpdateEvent(input) : null;
		}
	};

	public PersonUpdateEvent(ProfileId itemId) {
		super(itemId);
	}

	@Override
	public <T> T accept(UpdateEventVisitor<T> visitor) {
		return visitor.visitPerson(this);
	}
}
