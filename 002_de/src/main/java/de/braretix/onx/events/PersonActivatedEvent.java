/*
 * Server event carrying the PersonId of an activated person; it does not override equals, so two
 * instances for the same person compare unequal.
 */
package de.braretix.onx.events;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.Nonnull;

public class PersonActivatedEvent implements ServerEvent {

    private final PersonId _personId;

    public PersonActivatedEvent(@Nonnull PersonId personId) {
        _personId = personId;
    }

    @Nonnull
    public PersonId getPersonId() {
        return _personId;
    }
}
