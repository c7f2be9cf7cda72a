package de.braretix.onx.migration.business;

/**
 * Runs the configured import services one after another.
 */
public interface ImportServiceQueue {

  void startImport();

  boolean isRunning();
}
