package de.braretix.onx.events;

import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The event every time when an account is deactivated.
 */
@ParametersAreNonnullByDefault
public class PersonDeactivatedEvent extends PersonDeactivatedOrDeletedEvent {
	/**
	 * instanceof checks for PersonDeactivatedOrDeletedEvent also match this subtype.
	 */
	public PersonDeactivatedEvent(PersonId personId) {
		super(personId);
	}
}
