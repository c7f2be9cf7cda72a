/*
 * Profile identifier in the GlobalId family that shares its numeric value with PersonId, so each
 * converts to the other by copying getId. It reports ItemType.PROFILE, dispatches to the visitor's
 * overload for ProfileId, and its parsers accept a string only when GlobalId.parse yields a
 * ProfileId.
 */
package de.braretix.onx.common.shared.model;

import com.google.common.base.Function;

import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.IdParseException;
import de.braretix.onx.container.shared.model.ItemIdVisitor;
import de.braretix.onx.container.shared.model.ItemType;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class ProfileId extends GlobalId implements TenantManagerId {

	public static final String PROFILE_PREFIX = "PROFILE,";

	public static final Function<ProfileId, PersonId> TO_PERSON_ID = new Function<ProfileId, PersonId>() {

		@Override
		public PersonId apply(final ProfileId input) {
			if (input == null) {
				return null;
			} else {
				return input.asPersonId();
			}
		}
	};

	private static final long serialVersionUID = -6822976788908499274L;

	@Deprecated
	public ProfileId() {
		super();
	}

	/**
	 * The normal constructor
	 */
	public ProfileId(final long id) {
		super(id);
	}

	@Override
	public ItemType getType() {
		return ItemType.PROFILE;
	}

	@Nonnull
	public PersonId asPersonId() {
		return new PersonId(getId());
	}

	@Override
	public <T> T accept(final ItemIdVisitor<T> v) {
		// Because this has the static type ProfileId here, the compiler picks the visit overload
		// for that type.
		return v.visit(this);
	}

	@CheckForNull
	public static ProfileId valueOf(@Nullable final PersonId personId) {
		return personId != null ? personId.asProfileId() : null;
	}

	@Nonnull
	public static ProfileId valueOf(@Nonnull final Long id) {
		// Unboxes id, so the Long must not be null.
		return new ProfileId(id.longValue());
	}

	/**
	 * A null string and a null parse result both give null, but a string that parses to another id
	 * type throws IdParseException.
	 */
	@CheckForNull
	public static ProfileId parse(@Nullable final String string) {
		if (string == null) {
			return null;
		}
		final GlobalId id = GlobalId.parse(string);
		if (id == null) {
			return null;
		}
		if (id instanceof ProfileId) {
			return (ProfileId) id;
		}
		throw new IdParseException("Failed to parse '" + string + "' to ProfiledId");
	}

	@Nonnull
	public static ProfileId parseNonnull(@Nonnull final String string) {
		// Unlike parse, a null result from GlobalId.parse fails the instanceof check and so also
		// ends in IdParseException.
		final GlobalId id = GlobalId.parse(string);
		if (id instanceof ProfileId) {
			return (ProfileId) id;
		}
		throw new IdParseException("Failed to parse '" + string + "' to ProfiledId");
	}

}
