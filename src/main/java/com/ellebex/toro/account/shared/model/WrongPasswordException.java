package com.ellebex.toro.account.shared.model;

import com.ellebex.toro.common.shared.model.ServiceException;

/**
 * The password given does not match the user's password.
 */
public class WrongPasswordException extends ServiceException {

	private static final long serialVersionUID = 1L;

	public WrongPasswordException() {
		super();
	}
}
