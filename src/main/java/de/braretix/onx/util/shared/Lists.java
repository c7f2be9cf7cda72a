package de.braretix.onx.util.shared;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.annotation.Nonnull;

public final class Lists {

	private Lists() {
	}

	/**
	 * Indexes the elements by the given key in list order; a later element with the same key
	 * replaces an earlier one.
	 */
	@Nonnull
	public static <K, V> Map<K, V> toMap(@Nonnull final List<? extends V> list, @Nonnull final Function<? super V, ? extends K> key) {
		final Map<K, V> result = new LinkedHashMap<>();
		for (final V v : list) {
			result.put(key.apply(v), v);
		}
		return result;
	}
}
