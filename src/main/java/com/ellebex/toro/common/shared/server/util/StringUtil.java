package com.ellebex.toro.common.shared.server.util;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * String helpers of the server.
 */
public final class StringUtil {

	private static final String ELLIPSIS = "\u2026";

	private StringUtil() {
	}

	/**
	 * Shortens a text to at most maxLength characters, cutting at the last blank before the limit
	 * where there is one and ending it with an ellipsis.
	 *
	 * @return the text itself if it is short enough, null for null
	 */
	@CheckForNull
	public static String foldText(@Nullable final String text, final int maxLength) {
		if (text == null || text.length() <= maxLength) {
			return text;
		}
		final int limit = Math.max(0, maxLength - ELLIPSIS.length());
		final int blank = text.lastIndexOf(' ', limit);
		final int end = blank > limit / 2 ? blank : limit;
		return text.substring(0, end).trim() + ELLIPSIS;
	}
}
