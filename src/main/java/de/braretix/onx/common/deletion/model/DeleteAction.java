/*
 * Immutable IDeleteAction value holding an id, the acting person, the item to delete, a
 * descriptor, the deletion time and an archive flag. Each field is set once in a constructor and
 * only read afterwards. The copy constructor takes a snapshot of any IDeleteAction through its
 * getters, and IbatisDeleteActionDAO uses it to turn a mutable DBDeleteAction row into this
 * read-only form. toString lists every field for logging.
 */
package de.braretix.onx.common.deletion.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.ItemId;

import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public class DeleteAction implements IDeleteAction
{
	private final DeleteActionId _id;
	private final PersonId _personId;
	private final ItemId _itemId;
	private final DeleteActionDescriptor _descriptor;
	private final DateTime _deletedAt;
	private final boolean _archiveData;

	public DeleteAction(final DeleteActionId id,
		final PersonId personId,
		final ItemId itemId,
		final DeleteActionDescriptor descriptor,
		final DateTime deletedAt,
		final boolean archiveData)
	{
		super();
		_id = id;
		_personId = personId;
		_itemId = itemId;
		_descriptor = descriptor;
		_deletedAt = deletedAt;
		_archiveData = archiveData;
	}

	/**
	 * Copies the references returned by the origin's getters, so later setter calls on a
	 * DBDeleteAction origin do not reach this instance.
	 */
	public DeleteAction(final IDeleteAction origin)
	{
		super();
		_id = origin.getId();
		_personId = origin.getPersonId();
		_itemId = origin.getItemId();
		_descriptor = origin.getDescriptor();
		_deletedAt = origin.getDeletedAt();
		_archiveData = origin.isArchiveData();
	}

	@Override
	public PersonId getPersonId()
	{
		return _personId;
	}

	@Override
	public DeleteActionId getId()
	{
		return _id;
	}

	@Override
	public ItemId getItemId()
	{
		return _itemId;
	}

	@Override
	public DeleteActionDescriptor getDescriptor()
	{
		return _descriptor;
	}

	@Override
	public DateTime getDeletedAt()
	{
		return _deletedAt;
	}

	@Override
	public boolean isArchiveData()
	{
		return _archiveData;
	}

	@Override
	public String toString()
	{
		return MoreObjects.toStringHelper(this)
			.add("id", _id)
			.add("personId", _personId)
			.add("itemId", _itemId)
			.add("descriptor", _descriptor)
			.add("deletedAt", _deletedAt)
			.add("archiveData", _archiveData)
			.toString();
	}
}
