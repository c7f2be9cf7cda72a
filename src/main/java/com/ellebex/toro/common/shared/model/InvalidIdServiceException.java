package com.ellebex.toro.common.shared.model;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An id names nothing that exists.
 */
public class InvalidIdServiceException extends ServiceException {

	private static final long serialVersionUID = 1L;

	public InvalidIdServiceException() {
		super();
	}

	/**
	 * @return the object, if it is not null
	 * @throws InvalidIdServiceException if it is null
	 */
	@Nonnull
	public static <T> T check(@Nullable final T object) {
		if (object == null) {
			throw new InvalidIdServiceException();
		}
		return object;
	}
}
