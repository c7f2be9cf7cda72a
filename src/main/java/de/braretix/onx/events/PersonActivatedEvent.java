/*
 * Server event carrying only the id of a person who was activated. It adds no equals, so instances
 * compare by identity.
 */
package de.braretix.onx.events;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.Nonnull;

public class PersonActivatedEvent implements ServerEvent {
	private final PersonId _personId;

	public PersonActivatedEvent(final @Nonnull PersonId personId) {
		this._personId = personId;
	}

	public @Nonnull PersonId getPersonId() {
		return this._personId;
	}

}
