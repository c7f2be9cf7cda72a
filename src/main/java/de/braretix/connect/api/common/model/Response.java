package de.braretix.connect.api.common.model;

import org.jspecify.annotations.Nullable;

/**
 * Generic wrapper for API data together with a response status.
 */
public class Response {

	/**
	 * Pairs a status with data; data may be null, for example on errors.
	 */
	private final ResponseStatus _status;

	private final @Nullable Object _data;

	public Response(
			final ResponseStatus status, final @Nullable Object data) {

		_status = status;
		_data = data;
	}

	public ResponseStatus getStatus() {
		return _status;
	}

	public @Nullable Object getData() {
		return _data;
	}

}
