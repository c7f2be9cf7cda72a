/*
 * Base server event for profile changes that holds the affected person's id in a final field set
 * once by the constructor; PersonDataChangedEvent and its subclasses build on it.
 */
package de.braretix.onx.person.business.events;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ProfileChangedEvent implements ServerEvent {

  private final PersonId _personId;

  public ProfileChangedEvent(final PersonId personId) {
    _personId = personId;
  }

  @Nonnull
  public PersonId getPersonId() {
    return _personId;
  }
}
