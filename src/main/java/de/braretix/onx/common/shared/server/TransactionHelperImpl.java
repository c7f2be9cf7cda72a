/*
 * Runs callbacks inside transactions through one TransactionTemplate built from the
 * "transactionManager" bean, and can defer a callback until commit. Both execute methods hand the
 * callback to the template, which begins, commits or rolls back around it. doAfterTransaction
 * checks whether a transaction is active on the current thread: if not, the callback runs
 * immediately; otherwise it is registered to fire after commit.
 */
package de.braretix.onx.common.shared.server;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionException;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Implementation of the {@link TransactionHelper} using spring TransactionTemplates.
 *
 */
@Service
@ParametersAreNonnullByDefault
public class TransactionHelperImpl implements TransactionHelper
{
	/**
	 * Shared by every call, so all callbacks run with the template's default settings, joining an
	 * already active transaction or starting a new one.
	 */
	private final TransactionTemplate _transactionTemplate;

	/**
	 * C'Tor.
	 *
	 */
	@Autowired
	public TransactionHelperImpl(@Qualifier("transactionManager") final PlatformTransactionManager platformTransactionManager)
	{
		_transactionTemplate = new TransactionTemplate(platformTransactionManager);
	}

	@Override
	public <T> T doInTransaction(final TransactionCallback<T> transactionCallback) throws TransactionException
	{
		// Returns the callback's result after commit; a runtime exception from the callback
		// triggers rollback and is rethrown.
		return _transactionTemplate.execute(transactionCallback);
	}

	@Override
	@SuppressWarnings("MethodParameterOfOverridableMethod")
	public void doInTransactionWithoutResult(final TransactionCallbackWithoutResult transactionCallback) throws TransactionException
	{
		_transactionTemplate.execute(transactionCallback);
	}

	@Override
	@SuppressWarnings("MethodParameterOfOverridableMethod")
	public void doAfterTransaction(final AfterTransactionCallback transactionCallback)
	{
		if (!TransactionSynchronizationManager.isActualTransactionActive())
		{
			// With no active transaction there is no commit to wait for, so the callback runs at
			// once on the calling thread.
			transactionCallback.doAfterTransaction();
			return;
		}
		TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization()
		{
			@Override
			public void afterCommit()
			{
				// Fires only after a successful commit; if the transaction rolls back, the
				// callback never runs.
				transactionCallback.doAfterTransaction();
			}
		});
	}
}
