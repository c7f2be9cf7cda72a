package com.ellebex.toro.cache.ehcache;

import com.ellebex.toro.cache.CacheClient;

/**
 * The cache in the server's own memory.
 */
public interface EhcacheClient extends CacheClient<EhCacheName> {
}
