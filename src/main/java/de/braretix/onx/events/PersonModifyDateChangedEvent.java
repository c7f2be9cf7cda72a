/*
 * Server event signalling that a person's modification date changed. It holds only the person id
 * and compares by identity, because equals is not overridden.
 */
package de.braretix.onx.events;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class PersonModifyDateChangedEvent implements ServerEvent {
	private final PersonId _personId;

	public PersonModifyDateChangedEvent(final PersonId personId) {
		super();
		this._personId = personId;
	}

	@Nonnull
	public PersonId getPersonId() {
		return this._personId;
	}

}
