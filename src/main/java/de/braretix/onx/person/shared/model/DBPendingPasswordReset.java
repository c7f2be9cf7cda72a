/*
 * Records which person may reset a password and until when the reset stays possible. Both values
 * are set only through setters after the deprecated no-argument constructor. The getters are
 * declared non-null, so both setters must run before the getters are used. Unlike the neighbouring
 * model classes, it does not implement Serializable.
 */
package de.braretix.onx.person.shared.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.PersonId;

import java.time.LocalDateTime;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Describes a user id and the time after which a reset of the password is no longer possible.
 *
 */
@ParametersAreNonnullByDefault
public class DBPendingPasswordReset
{
	/**
	 * Leaves _expiryTime and _personId null; the non-null getters return null until the matching
	 * setter has been called.
	 */
	@Deprecated
	public DBPendingPasswordReset()
	{
		super();
	}


	private LocalDateTime _expiryTime;

	private PersonId _personId;


	public void setExpiryTime(final LocalDateTime expiryTime)
	{
		_expiryTime = expiryTime;
	}

	public void setPersonId(final PersonId personId)
	{
		_personId = personId;
	}

	@Nonnull
	public LocalDateTime getExpiryTime()
	{
		return _expiryTime;
	}

	@Nonnull
	public PersonId getPersonId()
	{
		return _personId;
	}

	@Override
	public String toString()
	{
		return MoreObjects.toStringHelper(this)
			.add("expiryTime", _expiryTime)
			.add("personId", _personId)
			.toString();
	}
}
