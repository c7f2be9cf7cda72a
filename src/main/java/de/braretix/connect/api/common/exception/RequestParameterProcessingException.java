/*
 * Unchecked exception that takes only a message and passes it to RuntimeException.
 */
package de.braretix.connect.api.common.exception;

public class RequestParameterProcessingException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public RequestParameterProcessingException(final String message) {
		super(message);
	}
}
