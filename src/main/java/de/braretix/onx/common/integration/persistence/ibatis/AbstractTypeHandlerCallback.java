/*
 * Base for iBatis type handler callbacks that fixes null handling and type checking and leaves the
 * conversions to subclass hooks. setParameter writes SQL NULL of the configured type for a null
 * parameter; otherwise it checks the runtime class and calls setValue. valueOf returns null for
 * null text and otherwise calls parseValue. getResult calls getValue and discards its result when
 * the column was NULL. Reflection-related checked exceptions from the hooks are rethrown as
 * IllegalArgumentException from valueOf and as SQLException from getResult.
 */
package de.braretix.onx.common.integration.persistence.ibatis;

import com.ibatis.sqlmap.client.extensions.ParameterSetter;
import com.ibatis.sqlmap.client.extensions.ResultGetter;
import com.ibatis.sqlmap.client.extensions.TypeHandlerCallback;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Common base class for IBatis type handler.
 * 
 * @param <T>
 *            type to create type handler for
 */
public abstract class AbstractTypeHandlerCallback<T>
	implements
	TypeHandlerCallback
{

	/**
	 * The java.sql.Types code used when writing SQL NULL for a null parameter.
	 */
	protected final int _sqlType;
	/**
	 * Expected parameter class, checked in setParameter and used by subclasses in messages.
	 */
	protected final Class<T> _clz;

	protected AbstractTypeHandlerCallback(@Nonnull final Class<T> clz,
		final int sqlType)
	{
		_clz = clz;
		_sqlType = sqlType;
	}

	public final void setParameter(final ParameterSetter setter,
		final Object parameter)
		throws SQLException
	{
		if (parameter == null)
		{
			setter.setNull(_sqlType);
		}
		else
		{
			// Subclass instances pass because isAssignableFrom is used; any other type fails
			// before a value is written.
			if (!_clz.isAssignableFrom(parameter.getClass()))
			{
				throw new IllegalArgumentException(
					"Wrong Type supplied: " + parameter.getClass() + " expected " + _clz);
			}
			@SuppressWarnings("unchecked")
			final T value = (T) parameter;
			setValue(setter, value);
		}
	}

	protected abstract void setValue(@Nonnull ParameterSetter setter,
		@Nonnull T parameter)
		throws SQLException;

	public final T valueOf(String s)
	{
		if (s == null)
		{
			return null;
		}

		try
		{
			return parseValue(s);
		}
		catch (
			SecurityException | NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException e)
		{
			throw new IllegalArgumentException(e);
		}
	}

	@CheckForNull
	protected abstract T parseValue(@Nonnull final String s)
		throws
		NoSuchMethodException,
		InstantiationException,
		IllegalAccessException,
		InvocationTargetException;

	public final T getResult(final ResultGetter getter)
		throws SQLException
	{
		try
		{
			final T result = getValue(getter);
			// Because getResult also wraps IllegalArgumentException, an unknown enum value from
			// AbstractEnumTypeHandlerCallback reaches iBatis as an SQLException.
			return getter.wasNull() ? null : result;
		}
		catch (
			SecurityException | NoSuchMethodException | IllegalArgumentException | InstantiationException | IllegalAccessException | InvocationTargetException e)
		{
			throw new SQLException(e);
		}
	}

	@CheckForNull
	protected abstract T getValue(@Nonnull final ResultGetter getter)
		throws
		NoSuchMethodException,
		InstantiationException,
		IllegalAccessException,
		InvocationTargetException,
		SQLException;
}
