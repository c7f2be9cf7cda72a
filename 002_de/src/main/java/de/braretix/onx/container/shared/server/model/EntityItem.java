/*
 * Wraps a DBEntity as an Item<EntityId>. The id is read from the entity, while parent id and
 * module type are always null. accept hands this object to the visitor's EntityItem overload. of,
 * FROM_DBENTITY and TO_DBENTITY convert in either direction and pass null through as null.
 */
package de.braretix.onx.container.shared.server.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.db.DBEntity;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class EntityItem implements Item<EntityId> {
	private final DBEntity _entity;

	/**
	 * Requires a non-null entity; use of when the entity may be missing.
	 */
	public EntityItem(@Nonnull DBEntity entity) {
		_entity = entity;
	}

	@CheckForNull
	public static EntityItem of(@Nullable DBEntity entity) {
		return entity != null ? new EntityItem(entity) : null;
	}

	@Nonnull
	public DBEntity getEntity() {
		return _entity;
	}

	@Override
	public EntityId getId() {
		// Read from the entity on each call, so it follows the entity's current id.
		return _entity.getId();
	}

	@Override
	public GlobalId getParentId() {
		return null;
	}

	@Override
	public ComponentType getModuleType() {
		return null;
	}

	@Override
	public <T> T accept(ItemVisitor<T> v) {
		// Double dispatch: the overload of visit is chosen by this static type.
		return v.visit(this);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
			.add("entity", _entity)
			.toString();
	}

	public static final Function<DBEntity, EntityItem> FROM_DBENTITY = new Function<DBEntity, EntityItem>() {
		@Override
		public EntityItem apply(final DBEntity input) {
			return input != null ? new EntityItem(input) : null;
		}
	};

	public static final Function<EntityItem, DBEntity> TO_DBENTITY = new Function<EntityItem, DBEntity>() {
		@Override
		public DBEntity apply(final EntityItem input) {
			return input != null ? input.getEntity() : null;
		}
	};
}
