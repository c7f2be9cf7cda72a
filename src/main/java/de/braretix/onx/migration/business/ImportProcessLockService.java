package de.braretix.onx.migration.business;

import java.util.function.Supplier;

/**
 * Keeps imports from running at the same time.
 */
public interface ImportProcessLockService {

  /**
   * Runs the supplier while holding the import lock.
   *
   * @throws ImportException if the lock can't be acquired
   */
  <R> R acquireAndExecute(Supplier<R> f) throws ImportException;
}
