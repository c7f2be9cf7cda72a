/*
 * Server event naming a person who authenticated, with value equality on the person id.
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

    public PersonAuthenticatedEvent(final PersonId personId) {
        this._personId = personId;
    }

    @Nonnull
    public PersonId getPersonId() {
        return this._personId;
    }

    /**
     * Hashes a one-element array, which gives 31 plus the id's hash. This matches equals, so equal
     * events hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(new Object[]{this._personId});
    }

    /**
     * && binds tighter than ||, so an object that is not this one must be of this type and hold an
     * equal person id.
     */
    @Override
    public boolean equals(final Object obj) {
        return obj == this || (obj != null && obj instanceof PersonAuthenticatedEvent)
                && Objects.equal(this._personId, ((PersonAuthenticatedEvent) obj)._personId);
    }
}
