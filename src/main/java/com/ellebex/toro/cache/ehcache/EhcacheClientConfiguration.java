package com.ellebex.toro.cache.ehcache;

import com.google.common.collect.ImmutableSet;

import javax.annotation.CheckForNull;

/**
 * The regions of the in-process cache and the peers (host, port, peer list) it would replicate with.
 */
public interface EhcacheClientConfiguration {

	@CheckForNull
	Integer getPort();

	ImmutableSet<String> getPeers();

	Iterable<? extends EhCacheName> getCacheNames();

	@CheckForNull
	String getHost();
}
