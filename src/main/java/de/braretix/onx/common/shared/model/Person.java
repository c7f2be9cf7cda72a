/*
 * Wraps a PersonId as a serializable value compared by that id alone: equals and hashCode both use
 * the one-element array from hashObjects, so two persons with equal ids are equal.
 */
package de.braretix.onx.common.shared.model;

import com.google.common.base.MoreObjects;

import java.io.Serializable;
import java.util.Arrays;

import javax.annotation.Nonnull;

public final class Person implements Serializable {

	private static final long serialVersionUID = 1L;

	/** the person id. */
	private PersonId _personId;

	@Deprecated
	public Person() {
	}

	public Person(@Nonnull final PersonId personId) {
		_personId = personId;
	}

	@Nonnull
	public PersonId getId() {
		return _personId;
	}

	@Nonnull
	private Object[] hashObjects() {
		return new Object[]{_personId};
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(hashObjects());
	}

	@Override
	public boolean equals(final Object obj) {
		// instanceof is false for null, so no separate null check is needed.
		return
			this == obj ||
				(obj instanceof Person
					&& Arrays.equals(hashObjects(), ((Person) obj).hashObjects()));
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
			.add("personId", _personId)
			.toString();
	}
}
