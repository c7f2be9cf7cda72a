package com.ellebex.toro.common.shared.model;

/**
 * The user may not do what was asked.
 */
public class PermissionDeniedException extends ServiceException {

	private static final long serialVersionUID = 1L;

	public PermissionDeniedException() {
		super();
	}

	public PermissionDeniedException(final String message) {
		super(message);
	}
}
