package de.braretix.connect.api.common.exception;

import com.ellebex.toro.common.shared.model.ServiceException;

/**
 * This is used to represent that an operation is not supported by an API.
 */
public class UnsupportedApiOperationException extends ServiceException {

	private static final long serialVersionUID = 1L;

	public UnsupportedApiOperationException() {
		super();
	}

	/**
	 * A null msg is passed on unchanged to ServiceException.
	 */
	public UnsupportedApiOperationException(final String msg) {
		super(msg);
	}

}
