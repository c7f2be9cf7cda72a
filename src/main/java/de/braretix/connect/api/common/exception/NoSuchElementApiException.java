package de.braretix.connect.api.common.exception;

/**
 * Signals that an element requested by an API call does not exist.
 */
public class NoSuchElementApiException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Without a message, getMessage() returns null.
	 */
	public NoSuchElementApiException() {
	}

	public NoSuchElementApiException(final String msg) {
		super(msg);
	}
	
	
}
