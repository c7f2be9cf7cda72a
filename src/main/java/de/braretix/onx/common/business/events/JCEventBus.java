package de.braretix.onx.common.business.events;

import javax.annotation.Nonnull;

/**
 * In-process event bus; handlers subscribe with {@code @Subscribe} methods.
 */
public interface JCEventBus {

  void post(@Nonnull ServerEvent event);

  void post(@Nonnull Iterable<? extends ServerEvent> events);

  void register(@Nonnull Object handler);
}
