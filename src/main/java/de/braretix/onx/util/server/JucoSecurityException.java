package de.braretix.onx.util.server;

import javax.annotation.Nonnull;

/**
 * <p>
 * Thrown when any security aspect goes wrong in the application like encryption or hash creation.
 * </p>
 */
public class JucoSecurityException extends RuntimeException {

	/**
	 * The exception is unchecked, so callers of the encrypt, decrypt and encode methods need not
	 * declare it.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new {@link JucoSecurityException}.
	 * 
	 * @param message for this exception
	 */
	public JucoSecurityException(@Nonnull final String message) {
		super(message);
	}

	/**
	 * Creates a new {@link JucoSecurityException}.
	 * 
	 * @param cause for this exception
	 */
	public JucoSecurityException(@Nonnull final Throwable cause) {
		// Wrapping exceptions always carry the fixed message "Security Error" and keep the cause.
		super("Security Error", cause);
	}

}
