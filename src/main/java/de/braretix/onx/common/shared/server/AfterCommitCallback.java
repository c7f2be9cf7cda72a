package de.braretix.onx.common.shared.server;

/**
 * Work to be run by the caller once the transaction committed; gives the transaction's result.
 */
@FunctionalInterface
public interface AfterCommitCallback<T> {

  T afterCommit();
}
