/*
 * Abstract base for events reporting that a person's data changed; it only hands the person id up
 * to ProfileChangedEvent.
 */
package de.braretix.onx.person.business.events;

import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Subclasses indicate the source of the change
 */
@ParametersAreNonnullByDefault
public abstract class PersonDataChangedEvent extends ProfileChangedEvent {

  public PersonDataChangedEvent(final PersonId personId) {
    super(personId);

  }

}
