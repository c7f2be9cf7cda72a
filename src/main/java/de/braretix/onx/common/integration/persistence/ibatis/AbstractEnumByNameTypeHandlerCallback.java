package de.braretix.onx.common.integration.persistence.ibatis;

import com.ibatis.sqlmap.client.extensions.ParameterSetter;
import com.ibatis.sqlmap.client.extensions.ResultGetter;

import java.sql.SQLException;
import java.sql.Types;

import javax.annotation.Nonnull;

/**
 * IBatis type handler for enum to name mapping (stores a name of an enum as string).
 * 
 * @param <E>
 *            enum class for this type handler
 */
public class AbstractEnumByNameTypeHandlerCallback<E extends Enum<E>>
	extends AbstractEnumTypeHandlerCallback<String, E>
{

	/**
	 * Binds as VARCHAR, so a null parameter is written as a VARCHAR null by the base class.
	 */
	protected AbstractEnumByNameTypeHandlerCallback(
		@Nonnull final Class<E> clz)
	{
		super(clz, Types.VARCHAR);
	}

	/**
	 * Stores the constant's name(). Renaming a constant makes existing rows unreadable, because
	 * parseValue then throws IllegalArgumentException.
	 */
	@Override
	protected final String getWrappedValue(final E input)
	{
		return input.name();
	}

	@Override
	protected final void setWrappedValue(final ParameterSetter setter,
		final String wrappedValue)
		throws SQLException
	{
		setter.setString(wrappedValue);
	}

	@Override
	protected final String wrappedValueOf(final String s)
	{
		return s;
	}

	@Override
	protected final String getWrappedValue(final ResultGetter getter)
		throws SQLException
	{
		return getter.getString();
	}
}
