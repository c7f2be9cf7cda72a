/*
 * Defines the executor bean named "JCEventBusThreadPool" that the event bus uses to deliver events
 * asynchronously.
 */
package de.braretix.onx.common.business.events.impl;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.lang.NonNull;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

@Configuration
public class JCEventBusConfiguration {

  @NonNull
  @Bean("JCEventBusThreadPool")
  public ThreadPoolTaskExecutor threadPoolTaskExecutor(
      @Value("${toro.eventBus.maxPoolSize:4}") final int maxPoolSize) {
    ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
    // The maximum pool size comes from toro.eventBus.maxPoolSize and falls back to 4 when the
    // property is absent.
    executor.setMaxPoolSize(maxPoolSize);
    return executor;
  }
}
