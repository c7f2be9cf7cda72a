package de.braretix.connect.api.common.exception;

/**
 * Signals an illegal argument passed to an API call.
 */
public class IllegalArgumentApiException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public IllegalArgumentApiException(final String msg) {
		super(msg);
	}

	/**
	 * The message becomes the cause's toString(), following the RuntimeException(Throwable) rule.
	 */
	public IllegalArgumentApiException(final Throwable e) {
		super(e);
	}

	public IllegalArgumentApiException() {
		super();
	}
	
}
