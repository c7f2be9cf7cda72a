/*
 * Concrete subtype of PersonDataChangedEvent that adds no state of its own, so listeners can tell
 * it apart only by its class.
 */
package de.braretix.onx.person.business.events;

import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Person Data was changed during import.
 */
@ParametersAreNonnullByDefault
public class PersonDataChangedEventByImport extends PersonDataChangedEvent {

  public PersonDataChangedEventByImport(final PersonId personId) {
    super(personId);
  }

}
