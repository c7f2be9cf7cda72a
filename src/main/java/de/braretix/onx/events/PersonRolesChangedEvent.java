/*
 * Server event recording a person's role set before and after a change. The id and both role sets
 * are also passed to the AbstractImmutableEqualsObject base.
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

	public PersonRolesChangedEvent(final PersonId personId, final Set<PersonRole> oldRoles,
			final Set<PersonRole> newRoles) {
		// The base receives the caller's sets, while the fields below hold copies.
		super(personId, oldRoles, newRoles);
		this._personId = personId;
		// ImmutableSet.copyOf keeps the getters unaffected by later changes to the caller's sets,
		// and throws NullPointerException on a null element.
		this._oldRoles = ImmutableSet.copyOf(oldRoles);
		this._newRoles = ImmutableSet.copyOf(newRoles);
	}

	@Nonnull
	public PersonId getPersonId() {
		return this._personId;
	}

	@Nonnull
	public ImmutableSet<PersonRole> getOldRoles() {
		return this._oldRoles;
	}

	@Nonnull
	public ImmutableSet<PersonRole> getNewRoles() {
		return this._newRoles;
	}
}
