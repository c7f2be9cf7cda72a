/*
 * Spring service holding one shared failed flag for the import queue; an AtomicBoolean keeps its
 * reads and writes visible across threads.
 */
package de.braretix.onx.monitoring.business;

import com.google.common.annotations.VisibleForTesting;

import java.util.concurrent.atomic.AtomicBoolean;

import org.springframework.stereotype.Service;

@Service
public class ImportQueueStatusFlag {
  private final AtomicBoolean _failed = new AtomicBoolean(false);

  /**
   * Builds a standalone instance for tests, separate from the Spring-managed one.
   */
  @VisibleForTesting
  public static ImportQueueStatusFlag isFailed(boolean failed) {
    ImportQueueStatusFlag status = new ImportQueueStatusFlag();
    status.setFailed(failed);
    return status;
  }

  public boolean isFailed() {
    return _failed.get();
  }

  public void setFailed(boolean failed) {
    _failed.set(failed);
  }
}
