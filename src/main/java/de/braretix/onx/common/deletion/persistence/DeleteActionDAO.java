/*
 * Data access for delete actions: creating one for an item and actor, looking one up, marking it
 * finished, and purging old ones by date.
 */
package de.braretix.onx.common.deletion.persistence;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.deletion.model.DeleteAction;
import de.braretix.onx.common.deletion.model.DeleteActionDescriptor;
import de.braretix.onx.common.deletion.model.DeleteActionId;
import de.braretix.onx.common.deletion.persistence.ibatis.DBDeleteAction;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.ItemId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public interface DeleteActionDAO {

  @Nonnull
  DeleteActionId create(ItemId itemToDeleteId, PersonId actorId, DeleteActionDescriptor descriptor, boolean archiveData);

  /**
   * Variant of create that takes the deletion time explicitly.
   */
  @Nonnull
  DeleteActionId create(ItemId itemToDeleteId, PersonId actorId, DeleteActionDescriptor descriptor, boolean archiveData,
      DateTime deletedAt);

  /**
   * May return null when no delete action has this id, so callers must check the result.
   */
  @CheckForNull
  DeleteAction getById(DeleteActionId id);

  void markDeleteActionAsFinished(DeleteActionId id);

  /**
   * The delete action of the running transaction, or null.
   */
  @CheckForNull
  DeleteAction getCurrentDeleteAction();

  /**
   * Returns the database rows (DBDeleteAction), not the model type, as a non-null list that can be
   * empty.
   */
  @Nonnull
  ImmutableList<DBDeleteAction> getByItemId(ItemId deletedItemId);

  /**
   * Counts the delete actions older than deleteBeforeDate.
   */
  int getNumberOfRecordsToDelete(DateTime deleteBeforeDate);

  /**
   * Removes the delete actions older than deleteBeforeDate.
   */
  int deleteOldRecords(DateTime deleteBeforeDate);

  void delete(DeleteActionId deleteActionId);
}
