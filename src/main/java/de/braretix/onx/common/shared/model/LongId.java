package de.braretix.onx.common.shared.model;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class LongId implements Id {

	private static final long serialVersionUID = 1L;

	private long _id;

	@Deprecated
	public LongId() {
	}

	public LongId(final long id) {
		_id = id;
	}

	public final long getId() {
		return _id;
	}

	@SuppressWarnings("boxing")
	@Nonnull
	public final Long idAsLongValue() {
		return _id;
	}

	/**
	 * check for equality. compares class and id.
	 * 
	 * @param obj
	 *            the other object.
	 * @return true, if the objects are equal
	 */
	@Override
	public final boolean equals(final Object obj) {
		// Requires the exact same class, so ids of different subclasses with equal values are
		// never equal.
		return this
			== obj || obj != null && this.getClass().equals(obj.getClass()) && _id == (((LongId) obj)._id);
	}

	/**
	 * @return hash code that is identical for the same items.
	 */
	@Override
	public final int hashCode() {
		// Folds the 64-bit id as Long.hashCode does, then adds the class name's hash. Both methods
		// are final to keep them in step.
		return (int) (_id ^ (_id >>> 32)) + this.getClass().getName().hashCode();
	}

	@SuppressWarnings("boxing")
	@Override
	public String toString() {
		return Long.toString(_id);
	}

	/**
	 * Returns a Long if {@code id} is not null, otherwise returns null
	 *
	 * @param id the ID to convert to a Long id
	 * @return Returns null if {@code id} is null, otherwise {@code id.idAsLongValue()}
	 */
	@CheckForNull
	public static Long value(@Nullable final LongId id) {
		// A null id maps to null.
		return id != null ? id.idAsLongValue() : null;
	}
}
