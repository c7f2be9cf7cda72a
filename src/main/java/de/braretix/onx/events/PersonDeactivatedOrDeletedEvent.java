/*
 * Server event base carrying a person id, extended by the deactivation and deletion events. It is
 * not abstract, so it can also be raised directly.
 */
package de.braretix.onx.events;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.Nonnull;

public class PersonDeactivatedOrDeletedEvent implements ServerEvent {
	private final PersonId _personId;

	public PersonDeactivatedOrDeletedEvent(final @Nonnull PersonId personId) {
		this._personId = personId;
	}

	public @Nonnull PersonId getPersonId() {
		return this._personId;
	}

}
