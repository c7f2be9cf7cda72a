package com.ellebex.toro.common.shared.server.storage;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * Whether the storage server stored an image, with its message if it did not.
 */
public final class SaveImageResult {

	private final boolean _ok;
	private final String _message;

	public SaveImageResult(final boolean ok, @Nullable final String message) {
		_ok = ok;
		_message = message;
	}

	public boolean isOk() {
		return _ok;
	}

	@CheckForNull
	public String getMessage() {
		return _message;
	}
}
