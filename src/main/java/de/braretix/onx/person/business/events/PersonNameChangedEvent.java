/*
 * Immutable server event that holds only the id of a person whose name changed. It implements
 * ServerEvent directly instead of extending ProfileChangedEvent, and toString renders the class
 * name plus the personId field through Guava's MoreObjects.
 */
package de.braretix.onx.person.business.events;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class PersonNameChangedEvent implements ServerEvent {

  private final PersonId _personId;

  public PersonNameChangedEvent(final PersonId personId) {
    _personId = personId;
  }

  @Nonnull
  public PersonId getPersonId() {
    return _personId;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(PersonNameChangedEvent.class).add("personId", _personId).toString();
  }
}
