/*
 * Server event carrying the PersonId of an updated person, with a Guava function that builds it
 * from ids; it is not an UpdateEvent, so it has no visitor dispatch or value equality.
 */
package de.braretix.onx.events;

import com.google.common.base.Function;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.Nonnull;

public class PersonUpdatedEvent implements ServerEvent {
    /**
     * The conversion lives in applySafe, which is called through the NullPermeableFunction base.
     */
    public static final Function<PersonId, PersonUpdatedEvent> FROM_PERSON_ID = new NullPermeableFunction<PersonId, PersonUpdatedEvent>() {
        @Override
        public PersonUpdatedEvent applySafe(PersonId input) {
            return new PersonUpdatedEvent(input);
        }
    };

    private final PersonId _personId;

    public PersonUpdatedEvent(@Nonnull PersonId personID) {
        _personId = personID;
    }

    @Nonnull
    public PersonId getPersonId() {
        return _personId;
    }
}
