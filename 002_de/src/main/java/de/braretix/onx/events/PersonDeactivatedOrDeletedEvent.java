/*
 * Server event carrying the PersonId of a deactivated or deleted account; the deactivation and
 * deletion events extend it, so one handler covers both.
 */
package de.braretix.onx.events;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.Nonnull;

public class PersonDeactivatedOrDeletedEvent implements ServerEvent {

    private final PersonId _personId;

    public PersonDeactivatedOrDeletedEvent(@Nonnull PersonId personId) {
        _personId = personId;
    }

    @Nonnull
    public PersonId getPersonId() {
        return _personId;
    }
}
