/*
 * Pairs a person id with a single on/off flag for email notifications. It can be built from plain
 * values or from an EmailNotificationSettings, and only the "concern me" flag is taken over from
 * the latter. Equality and hashing both use the id and the flag together. GET_PERSON_ID extracts
 * ids from collections of these objects.
 */
package de.braretix.onx.person.shared.model;

import com.google.common.base.Function;
import com.google.common.base.Objects;

import de.braretix.onx.common.shared.model.PersonId;

import java.io.Serializable;

import javax.annotation.Nonnull;

/**
 * Container for personal email notification settings.
 *
 */
public class DBEmailNotificationSettings implements Serializable
{
	/**
	 * A Guava Function that maps an instance to its person id. It returns null for a null input
	 * instead of throwing, so transformed collections may contain null ids.
	 */
	public static final Function<DBEmailNotificationSettings, PersonId> GET_PERSON_ID =
		new Function<DBEmailNotificationSettings, PersonId>()
	{
			@Override
			public PersonId apply(final DBEmailNotificationSettings input)
					{
						return input != null
							? input.getPersonId()
							: null;
					}
	};

	private static final long serialVersionUID = 1L;

	private PersonId _personId;

	private boolean _emailNotificationsActivated;


	/**
	 * Leaves _personId null although getPersonId is declared non-null. Call setPersonId before
	 * reading the id.
	 */
	@Deprecated
	/**
	 * No-args constructor for serialization; do not use it.
	 */
	public DBEmailNotificationSettings()
	{
		// nothing to do
	}



	public DBEmailNotificationSettings(@Nonnull final PersonId personId, final boolean emailNotificationsActivated)
	{
		_personId = personId;
		_emailNotificationsActivated = emailNotificationsActivated;
	}

	/**
	 * Only isEmailNotificationConcernMe is copied. Any other setting of the source, such as the
	 * chat notification flag, is dropped here.
	 */
	public DBEmailNotificationSettings(
		@Nonnull final PersonId personId,
		@Nonnull final EmailNotificationSettings mailNotificationSettings)
	{
		this(personId, mailNotificationSettings.isEmailNotificationConcernMe());
	}

	@Nonnull
	public PersonId getPersonId()
	{
		return _personId;
	}

	public void setPersonId(@Nonnull final PersonId personId)
	{
		_personId = personId;
	}

	public boolean isEmailNotificationsActivated()
	{
		return _emailNotificationsActivated;
	}

	public void setEmailNotificationsActivated(final boolean emailNotificationsActivated)
	{
		_emailNotificationsActivated = emailNotificationsActivated;
	}


	/**
	 * Uses the same two fields as equals, so equal objects always share a hash code. For example,
	 * (p, true) and (p, true) match, while (p, true) and (p, false) are not equal.
	 */
	@Override
	public int hashCode()
	{
		return Objects.hashCode(_personId, _emailNotificationsActivated);
	}

	@Override
	public boolean equals(final Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		// Compares exact classes, so an instance of a subclass is never equal to a plain instance,
		// even when id and flag match.
		if (getClass() != obj.getClass())
		{
			return false;
		}
		final DBEmailNotificationSettings other = (DBEmailNotificationSettings)obj;
		return Objects.equal(_personId, other._personId)
			&& _emailNotificationsActivated == other._emailNotificationsActivated;
	}

	@Override
	public String toString()
	{
		return "DBEmailNotificationSettings[" + _personId + ", " + _emailNotificationsActivated + "]";
	}
}
