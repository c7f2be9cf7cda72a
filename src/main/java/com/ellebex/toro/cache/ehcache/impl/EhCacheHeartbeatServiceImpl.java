package com.ellebex.toro.cache.ehcache.impl;

import com.ellebex.toro.cache.ehcache.EhCacheName;

/**
 * Holds the region in which cluster nodes leave their heartbeat.
 */
public final class EhCacheHeartbeatServiceImpl {

	public enum EhCacheHeartbeatCache implements EhCacheName {
		HEARTBEAT;

		@Override
		public String getCacheName() {
			return "heartbeat";
		}

		@Override
		public int getMaxElements() {
			return 100;
		}
	}

	private EhCacheHeartbeatServiceImpl() {
	}
}
