/*
 * Holds the cache replication settings for this node: the host, port and peer list read from the
 * ehcache.rmi properties, plus the fixed set of cache names. The Spring constructor parses the raw
 * strings and delegates through two package-visible constructors, which tests can call directly
 * with their own cache classes; the last of these normalises and stores everything. All fields are
 * final and set once, and the getters return them unchanged.
 */
package com.ellebex.toro.cache.ehcache;

import com.ellebex.toro.cache.ehcache.impl.EhCacheHeartbeatServiceImpl;
import com.ellebex.toro.common.business.impl.LanguageServiceImpl;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.design.business.impl.ThemeReadWriteDataServiceImpl;
import de.braretix.onx.integration.business.impl.PersonExternalIdReadWriteDataServiceImpl;
import de.braretix.onx.person.business.impl.PersonServiceEhCacheName;
import de.braretix.onx.profile.business.impl.ProfileReadWriteDataServiceImpl;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class EhcacheClientConfigurationImpl implements EhcacheClientConfiguration {

	private final Integer _port;
	private final ImmutableSet<String> _peers;
	private final ImmutableSet<EhCacheName> _cacheNames;
	private final String _host;

	@Autowired
	public EhcacheClientConfigurationImpl(
			@Nullable @Value("${ehcache.rmi.host}") final String host,
			@Nullable @Value("${ehcache.rmi.port}") final String port,
			@Nonnull @Value("${ehcache.rmi.peers}") final String peers) {
		// The static ehcaches set is already initialised here because class initialisation
		// finishes before any constructor runs. A non-numeric port makes Integer.valueOf in
		// parsePort throw NumberFormatException, so bean creation fails.
		this(host, parsePort(port), peers, ehcaches);
	}

	@VisibleForTesting
	EhcacheClientConfigurationImpl(
			@Nullable final String host,
			@Nullable final Integer port,
			final String peers,
			final Iterable<? extends Class<? extends EhCacheName>> cacheClasses) {
		this(host, port, extractPeers(peers), cacheClasses);
	}

	@VisibleForTesting
	EhcacheClientConfigurationImpl(
			@Nullable final String host,
			@Nullable final Integer port,
			@Nonnull final Iterable<String> peers,
			final Iterable<? extends Class<? extends EhCacheName>> cacheClasses) {
		_port = port;
		// Copying into a set collapses duplicate peers, so "a,b,a" keeps only a and b.
		_peers = ImmutableSet.copyOf(peers);
		_cacheNames = build(cacheClasses);
		// A blank or whitespace-only host becomes null; otherwise surrounding spaces are removed.
		_host = StringUtils.trimToNull(host);
	}

	@CheckForNull
	private static Integer parsePort(
			@Nullable final String port) {
		if (StringUtils.isBlank(port)) {
			return null;
		}
		return Integer.valueOf(port);
	}

	private static Iterable<String> extractPeers(
			final String peers) {
		// Empty pieces are dropped but pieces are not trimmed: "a,,b" yields a and b, while "a, b"
		// yields a and " b".
		return Splitter.on(',').omitEmptyStrings().split(peers);
	}

	@Nonnull
	private static ImmutableSet<EhCacheName> build(
			final Iterable<? extends Class<? extends EhCacheName>> cacheClasses) {
		final ImmutableSet.Builder<EhCacheName> resultBuilder = ImmutableSet.builder();
		for (final Class<? extends EhCacheName> cacheClass : cacheClasses) {
			// Adds every enum constant of the class; a class given twice contributes its constants
			// only once, since the result is a set.
			resultBuilder.add(cacheClass.getEnumConstants());
		}
		return resultBuilder.build();
	}

	private static final ImmutableSet<Class<? extends EhCacheName>> ehcaches;
	static {
		final ImmutableSet.Builder<Class<? extends EhCacheName>> objectBuilder = ImmutableSet
				.builderWithExpectedSize(23);
		ehcaches = objectBuilder.add(
				PersonServiceEhCacheName.class,
				PersonExternalIdReadWriteDataServiceImpl.PersonExternalIdServiceEhCacheName.class,
				LanguageServiceImpl.LanguageServiceCacheName.class,
				ThemeReadWriteDataServiceImpl.ThemeEhCacheNames.class,
				ProfileReadWriteDataServiceImpl.ProfileServiceEhCacheName.class,
				EhCacheHeartbeatServiceImpl.EhCacheHeartbeatCache.class)
				.build();
	}

	@Override
	public Integer getPort() {
		return _port;
	}

	@Override
	public ImmutableSet<String> getPeers() {
		return _peers;
	}

	@Override
	public Iterable<? extends EhCacheName> getCacheNames() {
		return _cacheNames;
	}

	@Override
	public String getHost() {
		return _host;
	}
}
