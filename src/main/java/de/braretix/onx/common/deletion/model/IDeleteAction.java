package de.braretix.onx.common.deletion.model;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.ItemId;

import org.joda.time.DateTime;

/**
 * A delete action: who deleted which item when, and whether the data is archived.
 */
public interface IDeleteAction {

  DeleteActionId getId();

  PersonId getPersonId();

  ItemId getItemId();

  DeleteActionDescriptor getDescriptor();

  DateTime getDeletedAt();

  boolean isArchiveData();
}
