/*
 * Server event reporting that a person's blocked flag changed. It carries the person id and the
 * value after the change, which is true when the person is now blocked. equals is not overridden.
 */
package de.braretix.onx.events;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.Nonnull;

public class PersonBlockedStatusChangedEvent implements ServerEvent {
	private final PersonId _personId;
	private final boolean _blocked;

	public PersonBlockedStatusChangedEvent(final @Nonnull PersonId personId, final boolean blocked) {
		super();
		this._personId = personId;
		this._blocked = blocked;
	}

	public @Nonnull PersonId getPersonId() {
		return this._personId;
	}

	/**
	 * The new blocked status
	 */
	public boolean isBlocked() {
		return this._blocked;
	}

}
