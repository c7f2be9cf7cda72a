package de.braretix.onx.common.deletion;

/**
 * Run after the deleting transaction committed.
 */
@FunctionalInterface
public interface DeleteTransactionCallback {

  void afterCommit();
}
