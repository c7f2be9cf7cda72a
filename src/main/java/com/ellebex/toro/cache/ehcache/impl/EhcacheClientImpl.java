/*
 * Keeps cache regions in this server's heap through one Ehcache CacheManager, which starts when
 * the field is set and is closed by Spring through destroy. Each region is created once, sized and
 * timed by its EhCacheName, and held in a map by name. The constructor creates the configured
 * regions, and any other name gets its region on first use. Writes finish at once, so they return
 * the shared TrueFuture.
 */
package com.ellebex.toro.cache.ehcache.impl;

import com.ellebex.toro.cache.TrueFuture;
import com.ellebex.toro.cache.ehcache.EhCacheName;
import com.ellebex.toro.cache.ehcache.EhcacheClient;
import com.ellebex.toro.cache.ehcache.EhcacheClientConfiguration;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import java.time.Duration;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Future;

import javax.annotation.Nonnull;

import org.ehcache.Cache;
import org.ehcache.CacheManager;
import org.ehcache.config.builders.CacheConfigurationBuilder;
import org.ehcache.config.builders.CacheManagerBuilder;
import org.ehcache.config.builders.ExpiryPolicyBuilder;
import org.ehcache.config.builders.ResourcePoolsBuilder;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.stereotype.Service;

/**
 * The in-process cache over Ehcache: one heap region per configured cache name, with the name's
 * size and lifetime. Values are kept as they are given; callers copy what they hand out.
 */
@Service
public class EhcacheClientImpl implements EhcacheClient, DisposableBean {

	private final CacheManager _cacheManager = CacheManagerBuilder.newCacheManagerBuilder().build(true);
	/**
	 * Regions are kept by their cache name string, so two EhCacheName constants with the same name
	 * share one region.
	 */
	private final ConcurrentMap<String, Cache<String, Object>> _caches = Maps.newConcurrentMap();

	public EhcacheClientImpl(@Nonnull final EhcacheClientConfiguration configuration) {
		for (final EhCacheName name : configuration.getCacheNames()) {
			cache(name);
		}
	}

	@Nonnull
	private Cache<String, Object> cache(@Nonnull final EhCacheName name) {
		// computeIfAbsent on the concurrent map creates the region only when the name is new, so
		// concurrent first calls do not create one name twice. Example: a name with 100 elements
		// and the default 3600 seconds gets a heap of 100 entries, each dropped 3600 seconds after
		// it was written.
		return _caches.computeIfAbsent(name.getCacheName(), n -> _cacheManager.createCache(n,
				CacheConfigurationBuilder
						.newCacheConfigurationBuilder(String.class, Object.class,
								ResourcePoolsBuilder.heap(name.getMaxElements()))
						.withExpiry(ExpiryPolicyBuilder.timeToLiveExpiration(Duration.ofSeconds(name.getTimeToLiveSeconds())))
						.build()));
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T get(final EhCacheName name, final String key) {
		// A key that is missing or has expired gives null.
		return (T) cache(name).get(key);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> Map<String, T> getBulk(final EhCacheName name, final Collection<String> keys) {
		final Map<String, T> result = Maps.newHashMap();
		// getAll gives an entry for every requested key, with null for a key it does not hold, so
		// the nulls are dropped to return only cached keys; copying to a set also drops duplicate
		// keys.
		for (final Map.Entry<String, Object> entry : cache(name).getAll(ImmutableSet.copyOf(keys)).entrySet()) {
			if (entry.getValue() != null) {
				result.put(entry.getKey(), (T) entry.getValue());
			}
		}
		return result;
	}

	@Override
	public Future<Boolean> add(final EhCacheName name, final String key, final Object value) {
		cache(name).put(key, value);
		return TrueFuture.INSTANCE;
	}

	/**
	 * The region's own lifetime holds; expires is not used in process.
	 */
	@Override
	public Future<Boolean> add(final EhCacheName name, final String key, final Object value, final long expires) {
		return add(name, key, value);
	}

	@Override
	public Future<Boolean> delete(final EhCacheName name, final String key) {
		cache(name).remove(key);
		return TrueFuture.INSTANCE;
	}

	@Override
	public Future<Boolean> deleteKeys(final EhCacheName name, final Iterable<String> keys) {
		cache(name).removeAll(ImmutableSet.copyOf(keys));
		return TrueFuture.INSTANCE;
	}

	@Override
	public void deleteAll(final EhCacheName name) {
		cache(name).clear();
	}

	@Override
	public boolean isDeleteAllByCacheNameAllowed() {
		return true;
	}

	@Override
	public void flush() {
		// Only the regions this instance made are cleared, and they stay open for later use.
		for (final Cache<String, Object> cache : _caches.values()) {
			cache.clear();
		}
	}

	@Override
	public void destroy() {
		_cacheManager.close();
	}
}
