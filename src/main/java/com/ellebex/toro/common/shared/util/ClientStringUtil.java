package com.ellebex.toro.common.shared.util;

import javax.annotation.Nullable;

/**
 * String helpers that also run in the web client.
 */
public final class ClientStringUtil {

	private ClientStringUtil() {
	}

	/**
	 * @return true if the string holds a character that is not white space
	 */
	public static boolean hasText(@Nullable final String s) {
		return s != null && !s.trim().isEmpty();
	}
}
