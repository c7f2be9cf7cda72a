/*
 * Immutable description of which source field holds an entity's external identifier and whether
 * that identifier is a GUID. The one-argument constructor sets the GUID flag to false.
 */
package de.braretix.onx.migration.business.model;

import com.google.common.base.MoreObjects;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ExternalIdField
{
	private final String _fieldName;
	private final boolean _isGuid;

	public ExternalIdField(final String fieldName) {
		this(fieldName, false);
	}

	public ExternalIdField(final String fieldName, final boolean isGuid)
	{
		_fieldName = fieldName;
		_isGuid = isGuid;
	}

	@Nonnull
	public String getFieldName()
	{
		return _fieldName;
	}

	public boolean isGuid()
	{
		return _isGuid;
	}

	/**
	 * Renders both fields for logging, e.g. ExternalIdField{fieldName=id, isGuid=false}.
	 */
	@Override
	public String toString()
	{
		return MoreObjects.toStringHelper(ExternalIdField.class)
			.add("fieldName", _fieldName)
			.add("isGuid", _isGuid)
			.toString();
	}

}
