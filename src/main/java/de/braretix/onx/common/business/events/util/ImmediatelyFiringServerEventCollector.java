package de.braretix.onx.common.business.events.util;

import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.ServerEvent;

import javax.annotation.Nonnull;

/**
 * This collector can be used to collect events. However, it will not collect, but fire events
 * immediately.
 *
 * This can be used to minimize overhead in situations where one can't be sure that there will be an event.
 * If an event will occur almost every time, a {@link CollectingServerEventCollector} is preferable.
 *
 */
public class ImmediatelyFiringServerEventCollector implements ServerEventCollector {
  private final JCEventBus _eventBus;

  public ImmediatelyFiringServerEventCollector(@Nonnull final JCEventBus eventBus) {
    _eventBus = eventBus;
  }

  @Override
  public void add(final ServerEvent event) {
    // Posted at once on the asynchronous bus. Nothing is held back, so events already fired stay
    // fired even if the caller's later work fails.
    _eventBus.post(event);
  }
}
