/*
 * Types a theme's long database id so it is not confused with other ids; behavior comes from
 * LongId.
 */
package de.braretix.onx.design.shared.model;

import de.braretix.onx.common.shared.model.LongId;

/**
 * Database id of a theme.
 */
public final class ThemeId extends LongId {

	private static final long serialVersionUID = 1L;

	public ThemeId(final long id) {
		super(id);
	}

	@Deprecated
	public ThemeId() {
	}
}
