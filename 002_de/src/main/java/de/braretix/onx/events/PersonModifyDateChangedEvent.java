/*
 * Server event carrying the PersonId whose modify date changed; as a plain ServerEvent, it has no
 * visitor dispatch and only identity equality.
 */
package de.braretix.onx.events;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class PersonModifyDateChangedEvent implements ServerEvent {

	private final PersonId _personId;

	public PersonModifyDateChangedEvent(PersonId personId) {
		_personId = personId;
	}

	@Nonnull
	public PersonId getPersonId() {
		return _personId;
	}

}
