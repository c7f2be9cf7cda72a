/*
 * String type handler that keeps empty strings distinct from null. setValue writes an empty string
 * as the "$EMPTY$" marker, and parseValue turns that marker back into an empty string. Null is
 * written as null, and any other text passes through unchanged in both directions.
 */
package de.braretix.onx.common.integration.persistence.ibatis;

import com.ibatis.sqlmap.client.extensions.ParameterSetter;

import java.sql.SQLException;

import javax.annotation.Nonnull;

public abstract class AbstractEmptyValueStringTypeHandlerCallback
	extends AbstractTypeHandlerCallback<String>
{

	private static final String DB_EMPTY_STRING = "$EMPTY$";
	private static final String EMPTY_STRING = "";

	protected AbstractEmptyValueStringTypeHandlerCallback(
		@Nonnull final Class<String> clz,
		final int sqlType)
	{
		super(clz, sqlType);
	}

	@Override
	protected void setValue(final ParameterSetter setter, final String parameter)
		throws SQLException
	{
		if (parameter == null)
		{
			setter.setString(null);
		}
		else if (parameter.isEmpty())
		{
			setter.setString(DB_EMPTY_STRING);
		}

		else
		{
			setter.setString(parameter);
		}
	}

	@Override
	protected String parseValue(final String s)
	{
		// Only an exact match of the marker is converted; any other text, including text that
		// merely contains the marker, is returned as read.
		return DB_EMPTY_STRING.equals(s) ? EMPTY_STRING : s;
	}

}
