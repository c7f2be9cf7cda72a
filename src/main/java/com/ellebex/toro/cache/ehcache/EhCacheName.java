package com.ellebex.toro.cache.ehcache;

import com.ellebex.toro.cache.CacheClient;
import com.ellebex.toro.cache.CacheName;

/**
 * A region of the in-process cache, with its limits.
 */
public interface EhCacheName extends CacheName {

	/**
	 * @return the most entries the region keeps
	 */
	default int getMaxElements() {
		return 10000;
	}

	/**
	 * @return how long an entry lives, in seconds
	 */
	default long getTimeToLiveSeconds() {
		return CacheClient.DEFAULT_LIFETIME;
	}

	/**
	 * @return above this many keys an invalidation drops the whole region instead of the keys
	 */
	default int getPassThroughLimit() {
		return 1000;
	}
}
