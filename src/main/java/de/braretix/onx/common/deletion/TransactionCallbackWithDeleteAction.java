package de.braretix.onx.common.deletion;

import de.braretix.onx.common.deletion.model.DeleteAction;

import javax.annotation.Nonnull;

import org.springframework.transaction.TransactionStatus;

/**
 * Work done inside the deleting transaction, knowing the delete action it belongs to.
 */
public interface TransactionCallbackWithDeleteAction<T> {

  T doInTransactionWithDeleteAction(@Nonnull TransactionStatus status, @Nonnull DeleteAction deleteAction);
}
