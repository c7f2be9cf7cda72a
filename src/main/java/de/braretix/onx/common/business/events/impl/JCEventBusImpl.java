/*
 * Wraps a Guava AsyncEventBus that runs on the "JCEventBusThreadPool" executor. post hands each
 * event to that executor for delivery to subscribers, and register subscribes a handler object's
 * annotated methods. Posting a collection posts its elements one by one, in iteration order.
 */
package de.braretix.onx.common.business.events.impl;

import com.google.common.eventbus.AsyncEventBus;
import com.google.common.eventbus.EventBus;

import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.ServerEvent;

import java.util.concurrent.Executor;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service("jcEventBus")
public class JCEventBusImpl implements JCEventBus {

  private final EventBus _eventBus;

  @Autowired
  public JCEventBusImpl(@Qualifier("JCEventBusThreadPool") final Executor executor) {
    // Because the bus is asynchronous, post returns without waiting for handlers, and handlers run
    // on pool threads.
    _eventBus = new AsyncEventBus(executor);
  }

  @Override
  public void post(final ServerEvent event) {
    _eventBus.post(event);
  }

  @Override
  public void post(final Iterable<? extends ServerEvent> events) {
    for (ServerEvent event : events) {
      // Each element goes through the single-event post; an empty iterable posts nothing.
      post(event);
    }
  }

  @Override
  public void register(final Object handler) {
    _eventBus.register(handler);
  }

  /**
   * Protected, so only subclasses or classes in this package can unsubscribe a handler.
   */
  protected void unregister(@Nonnull final Object handler) {
    _eventBus.unregister(handler);
  }
}
