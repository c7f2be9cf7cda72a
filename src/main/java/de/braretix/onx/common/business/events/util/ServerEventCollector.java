package de.braretix.onx.common.business.events.util;

import de.braretix.onx.common.business.events.ServerEvent;

import javax.annotation.Nonnull;

/**
 * Receives server events, to be fired now or later.
 */
public interface ServerEventCollector {

    void add(@Nonnull ServerEvent event);
}
