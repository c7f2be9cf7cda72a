package de.braretix.onx.common.shared.model;

import javax.annotation.Nonnull;

/**
 * Something a person may have, such as a role, named by name and parameter.
 */
public interface Authority {

	@Nonnull
	NameAndParam getNameAndParam();
}
