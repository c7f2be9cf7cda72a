/*
 * Holds an immutable record that a password reset is pending for one person, together with the
 * time the request expires. The constructor hands both values to AbstractImmutableEqualsObject and
 * also keeps them in final fields, which the getters and toString read without changing.
 */
package de.braretix.onx.person.shared.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.AbstractImmutableEqualsObject;

import java.time.LocalDateTime;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class PendingPasswordReset extends AbstractImmutableEqualsObject {

    private final PersonId _personId;
    private final LocalDateTime _expirationDate;

    public PendingPasswordReset(final PersonId personId,
        final LocalDateTime expirationDate) {
        // The superclass gets the same two values in the same order as they are stored below, so
        // keep the two lists in step if a field is added.
        super(personId, expirationDate);
        _personId = personId;
        _expirationDate = expirationDate;
    }

    @Nonnull
    public LocalDateTime getRequestExpiryTime() {
        return _expirationDate;
    }

    @Nonnull
    public PersonId getPersonId() {
        return _personId;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("expirationDate", _expirationDate).add("personId", _personId)
            .toString();
    }
}
