/*
 * Unchecked exception offering the four usual constructor forms, passing message and cause
 * straight to RuntimeException without adding any state of its own.
 */
package de.braretix.connect.api.common.exception;

public class InconsistentStateException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public InconsistentStateException() {
	}

	public InconsistentStateException(final String message) {
		super(message);
	}

	public InconsistentStateException(final Throwable cause) {
		super(cause);
	}

	public InconsistentStateException(final String message, final Throwable cause) {
		super(message, cause);
	}

}
