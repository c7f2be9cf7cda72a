package com.ellebex.toro.cache;

import com.google.common.base.Function;
import com.google.common.base.Objects;

import javax.annotation.Nonnull;

/**
 * A key in a cache region: the region's name and the key's string form.
 */
public final class CacheKey {

	public static final Function<CacheKey, String> TO_KEY_STRING = new Function<CacheKey, String>() {
		@Override
		public String apply(final CacheKey input) {
			return input != null ? input.getKey() : null;
		}
	};

	private final CacheName _cacheName;
	private final String _key;

	/**
	 * @param id the key; its toString is the key string
	 */
	public CacheKey(@Nonnull final CacheName cacheName, @Nonnull final Object id) {
		_cacheName = cacheName;
		_key = id.toString();
	}

	@Nonnull
	public CacheName getCacheName() {
		return _cacheName;
	}

	@Nonnull
	public String getKey() {
		return _key;
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof CacheKey && _cacheName.equals(((CacheKey) obj)._cacheName)
				&& _key.equals(((CacheKey) obj)._key);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(_cacheName, _key);
	}

	@Override
	public String toString() {
		return _cacheName.getCacheName() + ":" + _key;
	}
}
