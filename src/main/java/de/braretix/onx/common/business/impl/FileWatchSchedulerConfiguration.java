/*
 * Registers a separate task scheduler bean for file watching.
 */
package de.braretix.onx.common.business.impl;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;

/**
 * The scheduler on which FileWatcherServiceImpl polls the watched files.
 */
@Configuration
public class FileWatchSchedulerConfiguration {

  /**
   * The explicit bean name lets an injection point select this scheduler by qualifier when other
   * ThreadPoolTaskScheduler beans exist.
   */
  @Bean("fileWatchScheduler")
  public ThreadPoolTaskScheduler fileWatchScheduler() {
    final ThreadPoolTaskScheduler scheduler = new ThreadPoolTaskScheduler();
    // The prefix makes the watcher threads recognisable in thread dumps and logs, for example
    // fileWatch-1.
    scheduler.setThreadNamePrefix("fileWatch-");
    return scheduler;
  }
}
