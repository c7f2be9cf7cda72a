/*
 * Deactivation variant of the shared deactivated-or-deleted event, adding nothing beyond the
 * person id.
 */
package de.braretix.onx.events;

import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class PersonDeactivatedEvent extends PersonDeactivatedOrDeletedEvent {
	public PersonDeactivatedEvent(final PersonId personId) {
		super(personId);
	}
}
