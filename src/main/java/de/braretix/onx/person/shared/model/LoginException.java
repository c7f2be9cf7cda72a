package de.braretix.onx.person.shared.model;

import javax.annotation.Nonnull;

/**
 * Login not possible.
 *
 */
public class LoginException extends Exception
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * The reasons (error codes) the login can fail.
	 */
	public enum LoginErrorCode
	{
		/**
		 * Keys are stored as written and checked nowhere here; each must match an existing
		 * translation entry.
		 */
		BAD_PASSWORD_OR_USERNAME("ExceptionConstants.badPasswordOrUsername"),
		ACCOUNT_NOT_ACTIVE("BasicConstantsOld.accountNotActivated"), ACCOUNT_BLOCKED("BasicConstantsOld.yourAccountIsBlocked");

		/** 
		 * The key to translate the error code.
		 */
		private final String _key;

		
		/**
		 * Initializes the enum value.
		 */
		LoginErrorCode(@Nonnull String key)
		{
			_key = key;
		}

		
		@Nonnull
		public String getKey()
		{
			return _key;
		}
	}

	private final LoginErrorCode _error;

	/**
	 * Initializes the login exception
	 */
	public LoginException(@Nonnull LoginErrorCode error)
	{
		// No message is passed to Exception, so getMessage() returns null. The reason is available
		// only through getError().
		_error = error;
	}

	/**
	 * Returns the error code.
	 */
	@Nonnull
	public LoginErrorCode getError()
	{
		return _error;
	}
}
