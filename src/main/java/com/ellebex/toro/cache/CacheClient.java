package com.ellebex.toro.cache;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Future;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * A cache of values by region and key string.
 *
 * @param <C> the names of the regions this cache holds
 */
public interface CacheClient<C extends CacheName> {

	/** stored for a key that is known to have no value; a lookup giving null is a miss */
	Object NULL = NullValue.INSTANCE;

	/** lifetime of an entry, in seconds, if none is given */
	long DEFAULT_LIFETIME = 3600;

	/**
	 * @return the cached value, null on a miss
	 */
	@CheckForNull
	<T> T get(@Nonnull C name, @Nonnull String key);

	/**
	 * @return the cached values of those keys that are cached
	 */
	@Nonnull
	<T> Map<String, T> getBulk(@Nonnull C name, @Nonnull Collection<String> keys);

	@Nonnull
	Future<Boolean> add(@Nonnull C name, @Nonnull String key, @Nonnull Object value);

	/**
	 * @param expires lifetime in seconds
	 */
	@Nonnull
	Future<Boolean> add(@Nonnull C name, @Nonnull String key, @Nonnull Object value, long expires);

	@Nonnull
	Future<Boolean> delete(@Nonnull C name, @Nonnull String key);

	@Nonnull
	Future<Boolean> deleteKeys(@Nonnull C name, @Nonnull Iterable<String> keys);

	/**
	 * Drops all entries of the region, if {@link #isDeleteAllByCacheNameAllowed()}.
	 */
	void deleteAll(@Nonnull C name);

	boolean isDeleteAllByCacheNameAllowed();

	/**
	 * Drops all entries of all regions.
	 */
	void flush();

	/** the type of {@link CacheClient#NULL} */
	enum NullValue implements Serializable {
		INSTANCE
	}
}
