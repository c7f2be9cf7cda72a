package com.ellebex.toro.server.business.event;

import de.braretix.onx.common.business.events.ServerEvent;

/**
 * Posted when all caches were flushed, so that holders of their own cached state drop it too.
 */
public final class FlushCacheEvent implements ServerEvent {

	public static final FlushCacheEvent INSTANCE = new FlushCacheEvent();

	private FlushCacheEvent() {
	}
}
