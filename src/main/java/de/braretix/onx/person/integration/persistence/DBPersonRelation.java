/*
 * Mutable holder for a directed relation between two persons, read through PersonRelation; either
 * end may be null.
 */
package de.braretix.onx.person.integration.persistence;

import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.Nullable;

public class DBPersonRelation implements PersonRelation {

	private PersonId _from;
	private PersonId _to;

	/**
	 * Leaves both ends null until the deprecated setters fill them; the two-argument constructor
	 * sets both at once.
	 */
	@Deprecated
	public DBPersonRelation() {
	}

	public DBPersonRelation(final @Nullable PersonId from, final @Nullable PersonId to) {
		_from = from;
		_to = to;
	}

	@Override
	public PersonId getFrom() {
		return _from;
	}

	@Deprecated
	public void setFrom(final @Nullable PersonId from) {
		_from = from;
	}

	@Override
	public PersonId getTo() {
		return _to;
	}

	@Deprecated
	public void setTo(final @Nullable PersonId to) {
		_to = to;
	}

}
