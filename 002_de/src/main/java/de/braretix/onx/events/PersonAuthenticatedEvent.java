/*
 * Server event naming a PersonId that authenticated; unlike the other person server events, it
 * defines value equality, so events for the same person are equal and hash alike.
 */
package de.braretix.onx.events;

import com.google.common.base.Objects;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class PersonAuthenticatedEvent implements ServerEvent {
    private final PersonId _personId;

    public PersonAuthenticatedEvent(PersonId personId) {
        _personId = personId;
    }

    @Nonnull
    public PersonId getPersonId() {
        return _personId;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(_personId);
    }

    @Override
    public boolean equals(Object obj) {
        // The instanceof test lets a subclass instance with the same id count as equal;
        // Objects.equal accepts null ids on either side.
        return obj == this ||
            (obj != null && obj instanceof PersonAuthenticatedEvent &&
                    Objects.equal(_personId, ((PersonAuthenticatedEvent) obj)._personId));
   }
}
