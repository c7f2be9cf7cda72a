/*
 * Read-only view of a directed relation between two persons, with either end possibly null.
 */
package de.braretix.onx.person.integration.persistence;

import com.google.common.base.Function;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.CheckForNull;

public interface PersonRelation {
	/**
	 * Guava Function that extracts the target person, for mapping a collection of relations to
	 * their targets.
	 */
	Function<PersonRelation, PersonId> TO_TO = new NullPermeableFunction<PersonRelation, PersonId>() {

		@Override
		protected PersonId applySafe(final PersonRelation relation) {
			return relation.getTo();
		}
	};

	@CheckForNull
	PersonId getFrom();

	@CheckForNull
	PersonId getTo();
}
