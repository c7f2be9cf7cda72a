package de.braretix.onx.common.deletion;

import de.braretix.onx.common.deletion.model.DeleteActionDescriptor;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.AfterCommitCallback;
import de.braretix.onx.container.shared.model.ItemId;

import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Deletes an item in one transaction with a delete action, cascading to what depends on it.
 */
@ParametersAreNonnullByDefault
public interface DeletionService {

  <T> T deleteInTransactionWithDeleteAction(ItemId itemToDeleteId, PersonId actorId,
      DeleteActionDescriptor descriptor, TransactionCallbackWithDeleteAction<T> transactionCallback);

  <T> T deleteInTransactionWithDeleteAction(ItemId itemToDeleteId, PersonId actorId,
      Set<? extends ItemId> addionalItemsToCascade, TransactionCallbackWithDeleteAction<T> transactionCallback);

  <T> T deleteInTransactionWithDeleteAction(ItemId itemToDeleteId, PersonId actorId,
      TransactionCallbackWithDeleteAction<T> transactionCallback);

  <T> AfterCommitCallback<T> deleteInTransactionWithDeleteActionAndReturnCallback(ItemId itemToDeleteId,
      PersonId actorId, TransactionCallbackWithDeleteAction<T> transactionCallback);
}
