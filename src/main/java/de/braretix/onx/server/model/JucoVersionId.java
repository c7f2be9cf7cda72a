package de.braretix.onx.server.model;

import de.braretix.onx.common.shared.model.LongId;

/**
 * Database id of a recorded server version (one row per host and version).
 */
public final class JucoVersionId extends LongId {

	private static final long serialVersionUID = 1L;

	public JucoVersionId(final long id) {
		super(id);
	}

	@Deprecated
	public JucoVersionId() {
	}
}
