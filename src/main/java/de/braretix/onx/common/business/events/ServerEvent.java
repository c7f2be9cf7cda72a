package de.braretix.onx.common.business.events;

/**
 * Marker interface for events posted on the {@link JCEventBus}.
 */
public interface ServerEvent {

}
