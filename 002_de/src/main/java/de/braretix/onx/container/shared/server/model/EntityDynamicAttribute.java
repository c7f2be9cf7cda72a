/*
 * Holds the string values of one dynamic attribute for one entity, keyed by entity id and
 * attribute id. It can be built directly or copied from any IEntityDynamicAttribute.
 * FROM_INTERFACE exposes that copy as a Guava Function for bulk conversion.
 */
package de.braretix.onx.container.shared.server.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.shared.model.attributes.DynamicAttributeId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.IEntityDynamicAttribute;

import javax.annotation.Nonnull;

public class EntityDynamicAttribute implements IEntityDynamicAttribute {
	private final EntityId _entityId;
	private final DynamicAttributeId _attributeId;
	private final ImmutableList<String> _values;

	public EntityDynamicAttribute(
		@Nonnull final EntityId entityId,
		@Nonnull final DynamicAttributeId attributeId,
		@Nonnull final ImmutableList<String> values)
	{
		_entityId = entityId;
		_attributeId = attributeId;
		_values = values;
	}

	/**
	 * Takes the three values exactly as origin returns them, so a null from origin is stored as
	 * null.
	 */
	public EntityDynamicAttribute(@Nonnull final IEntityDynamicAttribute origin) {
		_entityId = origin.getEntityId();
		_attributeId = origin.getAttributeId();
		_values = origin.getValues();
	}

	@Override
	public EntityId getEntityId() {
		return _entityId;
	}

	@Override
	public DynamicAttributeId getAttributeId() {
		return _attributeId;
	}

	@Override
	public ImmutableList<String> getValues() {
		return _values;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
			.add("entityId", _entityId)
			.add("attributeId", _attributeId)
			.add("values", _values == null ? null : _values.size())
			.toString();
	}

	/**
	 * Null input yields null output rather than throwing, so converting a collection that contains
	 * nulls keeps those nulls in place.
	 */
	public static final Function<IEntityDynamicAttribute, EntityDynamicAttribute> FROM_INTERFACE = new Function<IEntityDynamicAttribute, EntityDynamicAttribute>() {
		@Override
		public EntityDynamicAttribute apply(final IEntityDynamicAttribute origin) {
			return origin != null ? new EntityDynamicAttribute(origin) : null;
		}
	};
}
