/*
 * Unchecked exception with the four usual constructor forms; message and cause go straight to
 * RuntimeException and no extra state is kept.
 */
package de.braretix.connect.api.common.exception;

public class RequestParameterMissingException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public RequestParameterMissingException() {
	}

	public RequestParameterMissingException(final String message) {
		super(message);
	}

	public RequestParameterMissingException(final Throwable cause) {
		super(cause);
	}

	public RequestParameterMissingException(final String message, final Throwable cause) {
		super(message, cause);
	}

}
