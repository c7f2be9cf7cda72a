package com.ellebex.toro.common.shared.model;

/**
 * A value given to a service is not valid.
 */
public class ValidationException extends ServiceException {

	private static final long serialVersionUID = 1L;

	public ValidationException(final String message) {
		super(message);
	}
}
