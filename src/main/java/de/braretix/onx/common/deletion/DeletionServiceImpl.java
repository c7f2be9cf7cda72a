/*
 * Deletes an item inside a transaction that is tied to a persisted delete action, and first
 * cascades the deletion through three handlers before the caller's own callback runs. A fresh
 * DeletionContextImpl gathers deleted ids, server events and callbacks during the transaction.
 * These are carried out in a DeleteTransactionResult and are only run or posted by the returned
 * AfterCommitCallback. When a delete action already exists, the call joins it instead of creating
 * another, and it neither cascades nor collects events. cascadeDelete is also the entry point the
 * handlers call back into for nested items.
 */
package de.braretix.onx.common.deletion;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.deletion.model.DeleteAction;
import de.braretix.onx.common.deletion.model.DeleteActionDescriptor;
import de.braretix.onx.common.deletion.model.DeleteActionId;
import de.braretix.onx.common.deletion.persistence.DeleteActionDAO;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.AfterCommitCallback;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.person.business.PersonDataDeletionHandler;
import de.braretix.onx.person.business.PersonDeletionHandler;
import de.braretix.onx.person.business.ProfileComponentsDeletionHandler;
import de.braretix.onx.util.shared.NullIsFalsePredicate;

import jakarta.annotation.PostConstruct;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;

@Service
@ParametersAreNonnullByDefault
public class DeletionServiceImpl implements DeletionService, CascadeDeleteService {

  @Autowired
  private DeleteActionDAO _deleteActionDAO;

  @Autowired
  private TransactionHelper _transactionHelper;

  @Autowired
  private JCEventBus _eventBus;

  @Autowired
  @Lazy // the handlers use this service again (cascadeDelete)
  private ProfileComponentsDeletionHandler _profileItemDeletionHandler;

  @Autowired
  @Lazy // the handlers use this service again (cascadeDelete)
  private PersonDataDeletionHandler _personDataDeletionHandler;

  @Autowired
  @Lazy // the handlers use this service again (cascadeDelete)
  private PersonDeletionHandler _personDeletionHandler;

  @Autowired
  private Settings _settings;

  /**
   * Filled once in createDeletionHandlersList; cascadeDelete invokes the handlers in this order:
   * profile components, person data, then person.
   */
  private ImmutableList<DeletionHandler> _deletionHandlers;

  /**
   * Carries what the transaction produced out of doInTransaction, so that events and callbacks can
   * be handled after it returns rather than inside it.
   */
  private static final class DeleteTransactionResult<T> {
    @Nonnull
    private final ImmutableList<ServerEvent> _events;
    @Nonnull
    private final ImmutableList<DeleteTransactionCallback> _callbacks;
    @Nonnull
    private final T _result;

    /**
     * Used when joining an already running delete action: it holds no events and no callbacks,
     * only the caller's result.
     */
    public DeleteTransactionResult(@Nonnull final T result) {
      this(ImmutableList.of(), ImmutableList.of(), result);
    }

    public DeleteTransactionResult(@Nonnull final ImmutableList<ServerEvent> events,
        @Nonnull final ImmutableList<DeleteTransactionCallback> callbacks,
        @Nonnull final T result) {
      _events = events;
      _callbacks = callbacks;
      _result = result;
    }

    @Nonnull
    public ImmutableList<ServerEvent> getEvents() {
      return _events;
    }

    @Nonnull
    public T getResult() {
      return _result;
    }

    @Nonnull
    public ImmutableList<DeleteTransactionCallback> getDeleteTransactionCallbacks() {
      return _callbacks;
    }
  }

  /**
   * Uses plain builders and a HashSet with no locking; deleteInternal's transaction callback
   * creates one instance for each new delete action.
   */
  private static final class DeletionContextImpl implements DeletionContext {

    private final ImmutableList.Builder<ServerEvent> _serverEvents = ImmutableList.builder();
    private final ImmutableList.Builder<DeleteTransactionCallback> _callbacks =
        ImmutableList.builder();
    private final HashSet<ItemId> _deletedItems = new HashSet<>();

    /**
     * Returned by notYetDeletedPredicate and used by filterItemsNotYetDeleted; it reads
     * _deletedItems on every call, so ids added later change its answers.
     */
    private final Predicate<ItemId> _notYetDeletedPredicate = new NullIsFalsePredicate<ItemId>() {
      @Override
      protected boolean applySafe(final ItemId input) {
        return !isItemDeleted(input);
      }
    };

    /**
     * Builds a fresh immutable snapshot on each call; events added afterwards are not in a
     * snapshot taken earlier.
     */
    @Nonnull
    ImmutableList<ServerEvent> getServerEvents() {
      return _serverEvents.build();
    }

    @Nonnull
    ImmutableList<DeleteTransactionCallback> getDeleteTransactionCallbacks() {
      return _callbacks.build();
    }

    @Override
    public void addServerEvent(final ServerEvent serverEvent) {
      _serverEvents.add(serverEvent);
    }

    @Override
    public void addDeletedItem(final ItemId globalId) {
      _deletedItems.add(globalId);
    }

    /**
     * ImmutableSet.copyOf throws on a null element, so a single null id fails the whole batch
     * before any id is added.
     */
    @Override
    public void addDeletedItems(final Iterable<? extends ItemId> globalIds) {
      _deletedItems.addAll(ImmutableSet.copyOf(globalIds));
    }

    @Override
    public boolean isItemDeleted(final ItemId globalId) {
      return _deletedItems.contains(globalId);
    }

    /**
     * Keeps only ids not yet recorded as deleted and collapses duplicates; for example, with a
     * already deleted, the input [a, b, b] yields {b}.
     */
    @Override
    public <T extends ItemId> ImmutableSet<T> filterItemsNotYetDeleted(
        final Iterable<T> globalIds) {
      return FluentIterable.from(globalIds).filter(_notYetDeletedPredicate).toSet();
    }

    @Override
    public void attach(final DeleteTransactionCallback callback) {
      _callbacks.add(callback);
    }

    @Override
    public Predicate<ItemId> notYetDeletedPredicate() {
      return _notYetDeletedPredicate;
    }

  }

  @PostConstruct
  public void createDeletionHandlersList() {
    _deletionHandlers = ImmutableList.<DeletionHandler>builder()
        .add(_profileItemDeletionHandler)
        .add(_personDataDeletionHandler)
        .add(_personDeletionHandler)
        .build();
  }

  /**
   * Runs the deletion with the given descriptor and no extra items, then immediately runs the
   * callbacks, posts the events and returns the result.
   */
  @Override
  public <T> T deleteInTransactionWithDeleteAction(
      final ItemId itemToDeleteId,
      final PersonId actorId,
      final DeleteActionDescriptor descriptor,
      final TransactionCallbackWithDeleteAction<T> transactionCallback) {
    return deleteInternal(itemToDeleteId, actorId, descriptor,
        ImmutableSet.<ItemId> of(),
        transactionCallback).afterCommit();
  }

  /**
   * Always uses DEFAULT, so itemToDeleteId and addionalItemsToCascade are cascaded together.
   */
  @Override
  public <T> T deleteInTransactionWithDeleteAction(
      final ItemId itemToDeleteId,
      final PersonId actorId,
      final Set<? extends ItemId> addionalItemsToCascade,
      final TransactionCallbackWithDeleteAction<T> transactionCallback) {
    return deleteInternal(itemToDeleteId, actorId, DeleteActionDescriptor.DEFAULT,
        addionalItemsToCascade,
        transactionCallback).afterCommit();
  }

  /**
   * Convenience overload: DEFAULT descriptor and nothing extra to cascade.
   */
  @Override
  public <T> T deleteInTransactionWithDeleteAction(
      final ItemId itemToDeleteId,
      final PersonId actorId,
      final TransactionCallbackWithDeleteAction<T> transactionCallback) {
    return deleteInTransactionWithDeleteAction(itemToDeleteId, actorId, ImmutableSet.<ItemId> of(),
        transactionCallback);
  }

  /**
   * Unlike the overloads above, this does not call afterCommit; the caller decides when the
   * collected callbacks run and the events are posted.
   */
  @Override
  public <T> AfterCommitCallback<T> deleteInTransactionWithDeleteActionAndReturnCallback(
      final ItemId itemToDeleteId,
      final PersonId actorId,
      final TransactionCallbackWithDeleteAction<T> transactionCallback) {

    return deleteInternal(itemToDeleteId, actorId, DeleteActionDescriptor.DEFAULT,
        ImmutableSet.<ItemId> of(),
        transactionCallback);
  }

  /**
   * Nothing collected in the context reaches a callback or the event bus until afterCommit is
   * called on the returned object.
   */
  @Nonnull
  private <T> AfterCommitCallback<T> deleteInternal(
      final ItemId itemToDeleteId,
      final PersonId actorId,
      final DeleteActionDescriptor descriptor,
      final Set<? extends ItemId> additionalItemsToCascade,
      final TransactionCallbackWithDeleteAction<T> transactionCallback) {

    TransactionCallback<DeleteTransactionResult<T>> deletionCallback =
        new TransactionCallback<DeleteTransactionResult<T>>() {

          @Override
          public DeleteTransactionResult<T> doInTransaction(final TransactionStatus status) {

            DeleteAction currentDeleteAction = _deleteActionDAO.getCurrentDeleteAction();
            if (currentDeleteAction == null) {

              // A positive minimum retention time keeps the action as a finished, archived record.
              // Zero or less gives false, so the action row is deleted again at the end of the
              // transaction.
              boolean shouldArchive =
                  _settings.getDataRetentionMinimumTime() > 0;
              DeleteAction deleteAction =
                  createDeleteAction(itemToDeleteId, actorId, descriptor, shouldArchive);

              DeletionContextImpl context = new DeletionContextImpl();

              // Only DEFAULT cascades, since there is no other case and no default branch. Any
              // other descriptor skips cascadeDelete, leaves the context empty and returns no
              // events or callbacks.
              switch (descriptor) {
                case DEFAULT:
                  // Sets.union is a view over both sets; for example, item X with additional {X,
                  // Y} cascades over {X, Y} with X only once. The handlers all finish before the
                  // caller's callback runs.
                  cascadeDelete(
                      Sets.<ItemId> union(ImmutableSet.of(itemToDeleteId), additionalItemsToCascade),
                      context);
              }

              T result = transactionCallback.doInTransactionWithDeleteAction(status, deleteAction);

              // Reached only if the cascade and the caller's callback returned normally; an
              // exception from either skips both the finish and the removal.
              if (shouldArchive) {
                _deleteActionDAO.markDeleteActionAsFinished(deleteAction.getId());
              } else {
                _deleteActionDAO.delete(deleteAction.getId());
              }
              return new DeleteTransactionResult<>(
                  context.getServerEvents(),
                  context.getDeleteTransactionCallbacks(),
                  result);

            } else {
              // a delete action is already running in this transaction; reuse it
              T result =
                  transactionCallback.doInTransactionWithDeleteAction(status, currentDeleteAction);
              // The nested case returns empty event and callback lists, so only the outer call's
              // context supplies events and callbacks, and nothing done inside this inner callback
              // is cascaded here.
              return new DeleteTransactionResult<>(result);
            }
          }
        };

    // afterCommit below only has a result to hand out if doInTransaction returns normally.
    final DeleteTransactionResult<T> transactionResult =
        _transactionHelper.doInTransaction(deletionCallback);

    return new AfterCommitCallback<T>() {

      @Override
      public T afterCommit() {

        // Callbacks run before events are posted; calling afterCommit a second time runs all
        // callbacks and posts all events again.
        for (DeleteTransactionCallback callback : transactionResult._callbacks) {
          callback.afterCommit();
        }
        for (ServerEvent event : transactionResult.getEvents()) {
          _eventBus.post(event);
        }
        return transactionResult.getResult();
      }
    };

  }

  /**
   * Persists a new action through the DAO and then reloads it by id; a null reload throws
   * ServiceException, which propagates out of the transaction callback.
   */
  @Nonnull
  private DeleteAction createDeleteAction(
      final ItemId itemToDeleteId, final PersonId actorId,
      final DeleteActionDescriptor descriptor, final boolean shouldArchive) {
    DeleteActionId deleteActionId =
        _deleteActionDAO.create(itemToDeleteId, actorId, descriptor, shouldArchive);
    DeleteAction deleteAction = _deleteActionDAO.getById(deleteActionId);
    if (deleteAction == null) {
      throw new ServiceException("Could not create new delete action");
    }
    return deleteAction;
  }

  @Override
  public void cascadeDelete(final Set<? extends ItemId> parentIds,
      final DeletionContext deletionContext) {

    // Ends the recursion: handlers may call back here with child ids, and an empty set returns
    // without touching the context or the handlers.
    if (parentIds.isEmpty()) {
      return;
    }
    // Parents are marked deleted before any handler runs, so filterItemsNotYetDeleted already
    // excludes them and re-entrant calls do not revisit them.
    deletionContext.addDeletedItems(parentIds);
    for (DeletionHandler handler : _deletionHandlers) {
      handler.handleCascadeDelete(parentIds, deletionContext);
    }
  }

}
