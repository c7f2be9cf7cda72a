/*
 * Base for Item implementations that fixes module type, id and parent id at construction and
 * reports them through final getters, so subclasses cannot change what these return. toString
 * prints all three.
 */
package de.braretix.onx.container.shared.server.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.shared.model.ItemId;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class AbstractItem<I extends ItemId> implements Item<I> {
	private final ComponentType _moduleType;
	private final I _id;
	private final ItemId _parentId;

	/**
	 * Only id is required; moduleType and parentId may be null and are then returned as null by
	 * their getters.
	 */
	protected AbstractItem(
		@Nullable final ComponentType moduleType,
		@Nonnull final I id,
		@Nullable ItemId parentId)
	{
		_moduleType = moduleType;
		_id = id;
		_parentId = parentId;
	}

	@Override
	public final ComponentType getModuleType() {
		return _moduleType;
	}

	@Override
	public final I getId() {
		return _id;
	}

	@Override
	public final ItemId getParentId() {
		return _parentId;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
			.add("moduleType", _moduleType)
			.add("id", _id)
			.add("parentId", _parentId)
			.toString();
	}
}
