/*
 * Unchecked exception that carries an Error object; its message is the error's toString, and the
 * code-and-message constructor builds that Error first.
 */
package de.braretix.connect.api.common.exception;

import de.braretix.connect.api.common.model.Error;
import de.braretix.connect.api.common.model.ErrorCode;

public class CommonException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final Error _error;

	public CommonException(final Error error) {
		// The Error must be non-null, since toString is called on it before the field is set.
		super(error.toString());
		_error = error;
	}

	public CommonException(final ErrorCode errorCode, final String message) {
		this(new Error(errorCode, message));
	}
	
	public Error getError() {
		return _error;
	}

}
