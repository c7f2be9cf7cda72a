package de.braretix.onx.authorization.business.impl;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Loads values for a given set of keys.
 *
 * @param <K>
 *            key type.
 * @param <V>
 *            value type.
 */
@ParametersAreNonnullByDefault
@FunctionalInterface
interface LoadOperation<K, V> {
	/**
	 * Loads values for the requested keys.
	 *
	 * @param keysView
	 *            the requested keys.
	 * @return the map with values.
	 */
	@Nonnull
	Map<? extends K, ? extends V> load(Set<K> keysView);

	/**
	 * @return A key for this {@link LoadOperation}, used to share a cache between
	 *         different {@link LoadOperation} objects for the same load operation.
	 */
	@Nonnull
	default Object getCacheKey() {
		// The runtime class is the default key, so every instance of one implementing class shares
		// a cache, even when instances hold different state.
		return getClass();
	}

	/**
	 * Wraps a load operation, which might leave out values for keys, and returns an
	 * operation that returns an {@link Optional} for every requested key.
	 */
	@Nonnull
	static <K, V> LoadOperation<K, Optional<V>> optional(
			final Function<? super Set<K>, ? extends Map<? extends K, ? extends V>> f) {
		return new LoadOperation<K, Optional<V>>() {

			@Override
			public final Map<K, Optional<V>> load(final Set<K> keys) {
				Map<? extends K, ? extends V> m = f.apply(keys);
				// Every requested key gets an entry: absent when f left the key out or mapped it
				// to null. The view calls m.get on each lookup.
				return Maps.asMap(keys, k -> Optional.<V>fromNullable(m.get(k)));
			}

			@Override
			public final Object getCacheKey() {
				// Keyed by the marker and f's class, so wrappers of different functions never
				// share a cache.
				return ImmutableList.of("optional", f.getClass());
			}
		};
	}
}
