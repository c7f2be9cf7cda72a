/*
 * Server event recording a person's role set before and after a change. Both sets are copied into
 * ImmutableSets, so later changes to the caller's sets do not reach the event.
 */
package de.braretix.onx.events;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.AbstractImmutableEqualsObject;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class PersonRolesChangedEvent extends AbstractImmutableEqualsObject implements ServerEvent {

    private final PersonId _personId;
    private final ImmutableSet<PersonRole> _oldRoles;
    private final ImmutableSet<PersonRole> _newRoles;

    public PersonRolesChangedEvent(PersonId personId, Set<PersonRole> oldRoles, Set<PersonRole> newRoles) {
        // The superclass receives the caller's original sets, not the immutable copies made below.
        super(personId, oldRoles, newRoles);
        _personId = personId;
        // ImmutableSet.copyOf throws NullPointerException if a set contains null, and it reuses
        // the instance when given an ImmutableSet.
        _oldRoles = ImmutableSet.copyOf(oldRoles);
        _newRoles = ImmutableSet.copyOf(newRoles);
    }

    @Nonnull
    public PersonId getPersonId() {
        return _personId;
    }
    
    @Nonnull
    public ImmutableSet<PersonRole> getOldRoles() {
        return _oldRoles;
    }
    
    @Nonnull
    public ImmutableSet<PersonRole> getNewRoles() {
        return _newRoles;
    }
}
