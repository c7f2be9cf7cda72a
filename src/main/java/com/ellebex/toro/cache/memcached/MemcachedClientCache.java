/*
 * Stores values in memcached through one spymemcached client, which is built from the server list
 * and shut down by Spring through destroy. Every call first turns the region and key into one
 * memcached key with key, so the same pair always reaches the same entry; getBulk maps these keys
 * back to the caller's keys. Writes and deletes return the client's futures, except where nothing
 * is sent.
 */
package com.ellebex.toro.cache.memcached;

import com.ellebex.toro.cache.CacheClient;
import com.ellebex.toro.cache.CacheName;
import com.ellebex.toro.cache.TrueFuture;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import de.braretix.common.concurent.CollectedBooleanFuture;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;

import net.spy.memcached.AddrUtil;
import net.spy.memcached.MemcachedClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * The cache shared by the cluster's nodes, on memcached (servers in the property memcached.servers,
 * "host:port host:port"). A key is the region's name and the key string, joined by ':'. memcached
 * cannot drop one region, so {@link #deleteAll} is not allowed.
 */
@Service
public class MemcachedClientCache implements CacheClient<CacheName>, DisposableBean {

	private static final Logger LOG = LoggerFactory.getLogger(MemcachedClientCache.class);

	// memcached keys hold no white space or control characters
	private static final Pattern KEY_INVALID_CHARACTERS = Pattern.compile("[\\s\\p{Cntrl}]");

	private final MemcachedClient _client;

	/**
	 * AddrUtil parses the space-separated host:port list into the servers that the client spreads
	 * keys over.
	 */
	public MemcachedClientCache(@Value("${memcached.servers:127.0.0.1:11211}") final String servers) throws IOException {
		_client = new MemcachedClient(AddrUtil.getAddresses(servers));
	}

	@Nonnull
	private static String key(@Nonnull final CacheName name, @Nonnull final String key) {
		// Example: region user and key a b become user:a_b; each white space or control character
		// becomes one underscore.
		return KEY_INVALID_CHARACTERS.matcher(name.getCacheName() + ":" + key).replaceAll("_");
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T get(final CacheName name, final String key) {
		return (T) _client.get(key(name, key));
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> Map<String, T> getBulk(final CacheName name, final Collection<String> keys) {
		// Maps each memcached key to the caller's key, so the answer, which is keyed by memcached
		// key, can be returned under the keys the caller gave.
		final Map<String, String> byCacheKey = Maps.newHashMap();
		for (final String key : keys) {
			byCacheKey.put(key(name, key), key);
		}
		final Map<String, T> result = Maps.newHashMap();
		// The bulk answer holds only the keys the servers had, so a missing key is absent from the
		// result rather than mapped to null.
		for (final Map.Entry<String, Object> entry : _client.getBulk(byCacheKey.keySet()).entrySet()) {
			result.put(byCacheKey.get(entry.getKey()), (T) entry.getValue());
		}
		return result;
	}

	@Override
	public Future<Boolean> add(final CacheName name, final String key, final Object value) {
		return add(name, key, value, DEFAULT_LIFETIME);
	}

	/**
	 * A null value is not stored (memcached cannot hold it), so a later get misses again.
	 */
	@Override
	public Future<Boolean> add(final CacheName name, final String key, final Object value, final long expires) {
		if (value == null) {
			return TrueFuture.INSTANCE;
		}
		// A memcached add stores only when the key holds no entry yet, and its future gives false
		// otherwise; the lifetime is in seconds, such as the default 3600.
		return _client.add(key(name, key), (int) expires, value);
	}

	@Override
	public Future<Boolean> delete(final CacheName name, final String key) {
		return _client.delete(key(name, key));
	}

	@Override
	public Future<Boolean> deleteKeys(final CacheName name, final Iterable<String> keys) {
		final List<Future<Boolean>> futures = Lists.newArrayList();
		for (final String key : keys) {
			futures.add(delete(name, key));
		}
		return new CollectedBooleanFuture(futures);
	}

	@Override
	public void deleteAll(final CacheName name) {
		throw new UnsupportedOperationException("memcached cannot drop one region");
	}

	@Override
	public boolean isDeleteAllByCacheNameAllowed() {
		return false;
	}

	@Override
	public void flush() {
		try {
			// Waits for the flush to finish; an interrupt is passed on by setting the thread's
			// flag again, and a server failure is only logged, so flush does not throw for either.
			_client.flush().get();
		} catch (final InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (final ExecutionException e) {
			LOG.error("flushing memcached failed", e);
		}
	}

	@Override
	public void destroy() {
		_client.shutdown();
	}
}
