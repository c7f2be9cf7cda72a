package de.braretix.onx.common.shared.server;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.transaction.TransactionException;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;

/**
 * Helper for executing code within a transaction.
 *
 */
@ParametersAreNonnullByDefault
public interface TransactionHelper
{
	/**
	 * Callback for work that needs the transaction status but produces no result.
	 */
	@FunctionalInterface
	interface NoResultTransactionCallback
	{
		void doInTransaction(@Nonnull TransactionStatus status);
	}

	/**
	 * Callback run once the current transaction has committed, or at once when no transaction is
	 * active.
	 */
	@FunctionalInterface
	interface AfterTransactionCallback
	{
		void doAfterTransaction();
	}

	/**
	 * executes the callback in a transaction.
	 *
	 */
	<T> T doInTransaction(final TransactionCallback<T> transactionCallback) throws TransactionException;

	/**
	 * executes the callback in a transaction.
	 *
	 */
	@SuppressWarnings("MethodParameterOfOverridableMethod")
	void doInTransactionWithoutResult(final TransactionCallbackWithoutResult transactionCallback)
			throws TransactionException;

	/**
	 * executes the callback in a transaction.
	 *
	 */
	default void doInTransactionWithoutResult(final NoResultTransactionCallback callback)
	{
		// Adapts the callback to a result-returning one so it takes the same doInTransaction path;
		// the null result is discarded.
		doInTransaction(status -> {
			callback.doInTransaction(status);
			return null;
		});
	}

	/**
	 * executes the callback after the commit of the current transaction. If no transaction is active, the given
	 * transactionCallback is executed instantly.
	 *
	 */
	@SuppressWarnings("MethodParameterOfOverridableMethod")
	void doAfterTransaction(final AfterTransactionCallback transactionCallback);
}
