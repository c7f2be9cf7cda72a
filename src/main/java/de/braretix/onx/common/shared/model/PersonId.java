/*
 * Person identifier built on LongId, so equality and hashing use the class and the numeric id. It
 * converts to and from ProfileId by reusing the same number, and its static factories pass null
 * through as null.
 */
package de.braretix.onx.common.shared.model;

import de.braretix.onx.container.shared.model.GlobalId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * identifies the person.
 */
public final class PersonId extends LongId {

	private static final long serialVersionUID = 6061894164047874335L;

	public PersonId(final long id) {
		super(id);
	}

	@Deprecated
	public PersonId() {
	}

	@CheckForNull
	public static PersonId parse(@Nullable final String s) {
		return valueOf(GlobalId.parseId(s));
	}

	@CheckForNull
	public static PersonId valueOf(@Nullable final Long l) {
		return l != null ? new PersonId(l.longValue()) : null;
	}

	@CheckForNull
	public static PersonId valueOf(@Nullable final ProfileId id) {
		return id != null ? id.asPersonId() : null;
	}

	@Nonnull
	public ProfileId asProfileId() {
		return new ProfileId(getId());
	}

	/**
	 * Getter-style alias for asProfileId; each call creates a new ProfileId.
	 */
	public ProfileId getAsProfileId() {
		return asProfileId();
	}
}
