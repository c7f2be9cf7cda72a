package de.braretix.onx.person.shared.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.AbstractImmutableEqualsObject;

import java.time.LocalDateTime;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The password reset request contains the information to reset the password of a user.
 *
 * It does not contain the new password.
 *
 */
@ParametersAreNonnullByDefault
public class PasswordResetRequest extends AbstractImmutableEqualsObject
{
	private final String _resetPath;

	private final PersonId _personId;

	private final LocalDateTime _expirationDate;

	/**
	 * Initializes an immutable password reset request.
	 *
	 * @param resetPath
	 *            The resetPath information
	 * @param personId
	 *            The person id of the person that requested the password reset
	 * @param expirationDate
	 *            The date and time when the reset password link expires
	 */
	public PasswordResetRequest(final String resetPath, final PersonId personId, final LocalDateTime expirationDate)
	{
		// Passes the same three values to the superclass; keep that list matching the fields
		// whenever one is added.
		super(resetPath, personId, expirationDate);
		_resetPath = resetPath;
		_personId = personId;
		_expirationDate = expirationDate;
	}

	@Nonnull
	public String getResetPath()
	{
		return _resetPath;
	}

	@Nonnull
	public PersonId getPersonId()
	{
		return _personId;
	}

	/**
	 * Returns the expirationDate passed to the constructor, after which the reset link no longer
	 * works.
	 */
	@Nonnull
	public LocalDateTime getRequestExpiryTime()
	{
		return _expirationDate;
	}

	/**
	 * Prints person id and expiry only; the reset path never appears in the output.
	 */
	@Override
	public String toString()
	{
		return MoreObjects.toStringHelper(this)
			.add("personId", _personId)
			.add("expirationDate", _expirationDate)
			.toString();
	}
}
