/*
 * Describes a named factory that builds a value from an optional string parameter; TO_NAME maps a
 * creator to its name and passes a null creator through as null.
 */
package de.braretix.onx.common.shared.model;

import com.google.common.base.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface Creator<T> {

	public static final Function<Creator<?>, String> TO_NAME = new Function<Creator<?>, String>() {

		@Override
		public String apply(final Creator<?> input) {
			return input != null ? input.getName() : null;
		}
	};

	@Nonnull
	public String getName();

	@Nonnull
	public T create(@Nullable String param);

}
