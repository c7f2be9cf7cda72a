package com.ellebex.toro.common.shared.model;

/**
 * The call needs a logged in user.
 */
public class NotLoggedInException extends ServiceException {

	private static final long serialVersionUID = 1L;

	public NotLoggedInException() {
		super();
	}

	public NotLoggedInException(final String message) {
		super(message);
	}
}
