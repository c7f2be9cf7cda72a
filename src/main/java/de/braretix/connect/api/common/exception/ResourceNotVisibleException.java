/*
 * ServiceException whose one constructor fixes a denial message, so every instance reports the
 * same text.
 */
package de.braretix.connect.api.common.exception;

import com.ellebex.toro.common.shared.model.ServiceException;

public class ResourceNotVisibleException extends ServiceException {

	private static final long serialVersionUID = -7976412866038028104L;

	public ResourceNotVisibleException() {
		super("You are not allowed to see this resource.");
	}

}
