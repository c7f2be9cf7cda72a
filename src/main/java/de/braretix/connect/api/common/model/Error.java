/*
 * Immutable error pairing an ErrorCode with a message and an optional data string. Both strings
 * are HTML-escaped once in the constructor, so the getters and toString return escaped text.
 */
package de.braretix.connect.api.common.model;

import com.google.common.base.MoreObjects;

import org.jspecify.annotations.Nullable;
import org.springframework.web.util.HtmlUtils;

public class Error {

	private final ErrorCode _code;

	private final @Nullable String _message;

	private final @Nullable String _data;

	public Error(final ErrorCode code, final @Nullable String message) {
		this(code, message, null);
	}

	public Error(final ErrorCode code, final @Nullable String message, final @Nullable String data) {
		_code = code;
		// A null input stays null rather than becoming empty; for example "a<b" is stored as
		// "a&lt;b".
		_message = message != null ? HtmlUtils.htmlEscape(message) : null;
		_data = data != null ? HtmlUtils.htmlEscape(data) : null;
	}

	public ErrorCode getCode() {
		return _code;
	}

	public @Nullable String getMessage() {
		return _message;
	}

	/**
	 * @return the HTML-escaped data or null
	 */
	public @Nullable String getData() {
		return _data;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("message", _message).add("code", _code).add("data", _data).toString();
	}
}
