/*
 * Pairs a person record with the set of roles attached to it, forming a root item of the profile
 * container hierarchy. The profile ID is derived from the person's ID, and the item has no parent.
 * Visitors dispatch on it through accept, and the two static functions let Guava collection
 * transforms map items to their person or to their ID.
 */
package de.braretix.onx.person.shared.server.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.Nonnull;

/**
 * Model of the profile container item hierarchy.
 */
public class ProfileItem implements Item<ProfileId>
{
	/**
	 * A null input yields null instead of throwing, so this function can run over collections that
	 * may hold null entries.
	 */
	public static final Function<ProfileItem, DBPerson> GET_PERSON_FUNCTION = new Function<ProfileItem, DBPerson>()
	{

		@Override
		public DBPerson apply(final ProfileItem input)
		{
			return input != null ? input.getPerson() : null;
		}
	};

	/**
	 * applySafe dereferences the item with no null check of its own, so any null handling rests
	 * with NullPermeableFunction.
	 */
	public static final Function<ProfileItem, ProfileId> TO_ID = new NullPermeableFunction<ProfileItem, ProfileId>()
	{

		@Override
		protected ProfileId applySafe(final ProfileItem item)
		{
			return item.getId();
		}
	};

	private final DBPerson _person;

	/**
	 * Held as an ImmutableSet, so callers of getRoles cannot change the roles of this item.
	 */
	private final ImmutableSet<PersonRole> _roles;

	public ProfileItem(@Nonnull final DBPerson person, @Nonnull final ImmutableSet<PersonRole> roles)
	{
		_person = person;
		_roles = roles;
	}

	@Override
	public ProfileId getId()
	{
		// Computed on each call from the person's ID rather than stored, so it always reflects
		// what the person currently returns.
		return _person.getId().asProfileId();
	}

	@Override
	public <T> T accept(final ItemVisitor<T> visitor)
	{
		// Passing this selects the visitor's visit overload for ProfileItem at compile time.
		return visitor.visit(this);
	}

	@Override
	public GlobalId getParentId()
	{
		// Always null, which makes every profile item a root of the container hierarchy.
		return null;
	}

	@Nonnull
	public DBPerson getPerson()
	{
		return _person;
	}

	@Nonnull
	public ImmutableSet<PersonRole> getRoles()
	{
		return _roles;
	}

	@Override
	public String toString()
	{
		// Only the person is printed; the roles are left out of the string.
		return MoreObjects.toStringHelper(this).add("person", _person).toString();
	}
}
