package com.ellebex.toro.common.shared.util;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Small helpers for objects.
 */
public final class ObjectUtil {

	private ObjectUtil() {
	}

	/**
	 * @throws NullPointerException if the object is null
	 */
	@Nonnull
	public static <T> T checkNotNull(@Nullable final T object) {
		if (object == null) {
			throw new NullPointerException();
		}
		return object;
	}

	/**
	 * @return true for true, null for false or null (so that false is left out of JSON)
	 */
	@CheckForNull
	public static Boolean falseToNull(@Nullable final Boolean value) {
		return Boolean.TRUE.equals(value) ? Boolean.TRUE : null;
	}
}
