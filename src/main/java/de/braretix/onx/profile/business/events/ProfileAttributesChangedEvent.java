/*
 * An event that carries only the id of the person whose attribute values changed.
 * ProfileAttributesChangesPublisherImpl subscribes to it and publishes that person's attributes
 * again.
 */
package de.braretix.onx.profile.business.events;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The profile attribute values of a person were changed.
 */
@ParametersAreNonnullByDefault
public class ProfileAttributesChangedEvent implements ServerEvent {

  private final PersonId _personId;

  public ProfileAttributesChangedEvent(final PersonId personId) {
    _personId = personId;
  }

  @Nonnull
  public PersonId getPersonId() {
    return _personId;
  }
}
