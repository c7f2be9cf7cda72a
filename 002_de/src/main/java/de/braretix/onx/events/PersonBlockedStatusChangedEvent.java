/*
 * Server event reporting a change to a person's blocked flag; it carries the PersonId and the
 * resulting state, true for blocked and false for unblocked.
 */
package de.braretix.onx.events;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.Nonnull;

public class PersonBlockedStatusChangedEvent implements ServerEvent {
	private final PersonId _personId;
	private final boolean _blocked;

	public PersonBlockedStatusChangedEvent(@Nonnull PersonId personId, boolean blocked) {
		_personId = personId;
		_blocked = blocked;
	}

	@Nonnull
	public PersonId getPersonId() {
		return _personId;
	}

	public boolean isBlocked() {
		return _blocked;
	}
}
