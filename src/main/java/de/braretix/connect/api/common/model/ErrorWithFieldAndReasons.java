/*
 * Error subclass that adds the name of the offending field and a list of reasons. The message is
 * escaped by Error's constructor, while the field and the reasons list are stored as given,
 * without escaping or copying.
 */
package de.braretix.connect.api.common.model;

import de.braretix.onx.common.shared.model.Reason;

import java.util.List;

import org.jspecify.annotations.Nullable;

public final class ErrorWithFieldAndReasons extends Error {
	private final String _field;
	private final List<? extends Reason> _reasons;

	public ErrorWithFieldAndReasons(
		final ErrorCode code,
		final @Nullable String message,
		final String field,
		final List<? extends Reason> reasons) {
		super(code, message);
		_field = field;
		_reasons = reasons;
	}

	public String getField() {
		return _field;
	}

	public List<? extends Reason> getReasons() {
		return _reasons;
	}
}
