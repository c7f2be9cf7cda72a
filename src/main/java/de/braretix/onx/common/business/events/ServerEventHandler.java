package de.braretix.onx.common.business.events;

import javax.annotation.Nonnull;

/**
 * Marker interface for server beans which receive {@link JCEventBus}s.
 *
 */
public interface ServerEventHandler {

  /**
   * Automatically register within the given event bus.
   */
  default void register(@Nonnull final JCEventBus jcEventBus) {
    // Registers this instance itself, so the bus calls its subscriber methods on this exact
    // object.
    jcEventBus.register(this);
  }
}
