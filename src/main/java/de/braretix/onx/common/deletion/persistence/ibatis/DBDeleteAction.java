/*
 * Mutable IDeleteAction that iBatis fills from database rows. The package-private no-argument
 * constructor and one setter per field let the mapper populate an instance. The public constructor
 * builds an action from the item, actor, descriptor and archive flag. IbatisDeleteActionDAO copies
 * single rows into an immutable DeleteAction, but getByItemId hands these mutable objects straight
 * to callers.
 */
package de.braretix.onx.common.deletion.persistence.ibatis;

import de.braretix.onx.common.deletion.model.DeleteActionDescriptor;
import de.braretix.onx.common.deletion.model.DeleteActionId;
import de.braretix.onx.common.deletion.model.IDeleteAction;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.ItemId;

import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public class DBDeleteAction implements IDeleteAction
{
	private DeleteActionId _id;
	private PersonId _personId;
	private ItemId _itemId;
	private DeleteActionDescriptor _descriptor;
	private DateTime _deletedAt;
	private boolean _archiveData;

	/**
	 * Sets neither _id nor _deletedAt, so getId and getDeletedAt return null until setId and
	 * setDeletedAt are called. The arguments come in item, actor order, which differs from the
	 * field order.
	 */
	public DBDeleteAction(
		final ItemId itemToDelete,
		final PersonId actorId,
		final DeleteActionDescriptor descriptor,
		final boolean archiveData)
	{
		_personId = actorId;
		_itemId = itemToDelete;
		_descriptor = descriptor;
		_archiveData = archiveData;
	}

	/**
	 * Leaves every reference field null and _archiveData false until the mapper calls the setters.
	 * Because it is package-private, code outside this package cannot create an empty instance.
	 */
	DBDeleteAction()
	{
		// for ibatis only
	}

	@Override
	public DeleteActionId getId()
	{
		return _id;
	}

	public void setId(final DeleteActionId id)
	{
		_id = id;
	}

	@Override
	public PersonId getPersonId()
	{
		return _personId;
	}

	public void setPersonId(final PersonId personId)
	{
		_personId = personId;
	}

	@Override
	public ItemId getItemId()
	{
		return _itemId;
	}

	public void setItemId(final ItemId itemId)
	{
		_itemId = itemId;
	}

	@Override
	public DeleteActionDescriptor getDescriptor()
	{
		return _descriptor;
	}

	public void setDescriptor(final DeleteActionDescriptor descriptor)
	{
		_descriptor = descriptor;
	}

	@Override
	public DateTime getDeletedAt()
	{
		return _deletedAt;
	}

	public void setDeletedAt(final DateTime deletedAt)
	{
		_deletedAt = deletedAt;
	}

	@Override
	public boolean isArchiveData()
	{
		return _archiveData;
	}

	public void setArchiveData(final boolean archiveData)
	{
		_archiveData = archiveData;
	}

}
