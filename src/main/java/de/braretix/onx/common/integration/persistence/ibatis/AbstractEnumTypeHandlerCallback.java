/*
 * Base type handler that maps enum constants to a wrapped database value of type T and back. The
 * constructor asks the subclass for each constant's wrapped value and indexes the constants by it.
 * Writing converts the enum to that value and passes it to setWrappedValue. Reading, from a string
 * or a result column, converts to T and looks the constant up in the index. Null or empty
 * representations read as null, and unknown ones are logged and rejected with
 * IllegalArgumentException.
 */
package de.braretix.onx.common.integration.persistence.ibatis;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterators;
import com.google.common.collect.Maps;
import com.ibatis.sqlmap.client.extensions.ParameterSetter;
import com.ibatis.sqlmap.client.extensions.ResultGetter;

import java.sql.SQLException;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractEnumTypeHandlerCallback<T extends Comparable<?>, E extends Enum<?>>
	extends AbstractTypeHandlerCallback<E>
{

	private final ImmutableMap<T, E> _mappedValues;
	private final Logger _logger =
		LoggerFactory.getLogger(AbstractEnumTypeHandlerCallback.class);

	protected AbstractEnumTypeHandlerCallback(@Nonnull final Class<E> clz,
		final int sqlType)
	{
		super(clz, sqlType);
		// Guava's uniqueIndex throws IllegalArgumentException when two constants share a wrapped
		// value, so wrapped values must be distinct. getWrappedValue runs here, inside the
		// superclass constructor, before any subclass field initialisers have run.
		_mappedValues =
			Maps.uniqueIndex(
				Iterators.forArray(clz.getEnumConstants()),
				new Function<E, T>()
				{
					@Override
					public T apply(final E input)
					{
						return getWrappedValue(input);
					}
				});
	}

	@Nonnull
	protected abstract T getWrappedValue(@Nonnull E input);

	@Override
	protected final void setValue(final ParameterSetter setter,
		final E parameter)
		throws SQLException
	{
		setWrappedValue(setter, getWrappedValue(parameter));
	}

	protected abstract void setWrappedValue(@Nonnull ParameterSetter setter,
		@Nonnull T wrappedValue)
		throws SQLException;

	@Override
	protected final E parseValue(final String s)
	{
		return fromMap(wrappedValueOf(s));
	}

	@CheckForNull
	private E fromMap(@Nullable final T representation)
	{
		// A representation whose text is empty counts as missing. For example, an empty VARCHAR
		// reads as null instead of failing the lookup.
		if (representation == null
			|| StringUtils.isEmpty(representation.toString()))
		{
			return null;
		}
		final E result = _mappedValues.get(representation);
		if (result == null)
		{
			final String errorMessage =
				"Unknown enum representation for type "
					+ _clz.getSimpleName()
					+ ": "
					+ representation;
			_logger.error(errorMessage);
			throw new IllegalArgumentException(errorMessage);
		}
		return result;
	}

	@CheckForNull
	protected abstract T wrappedValueOf(@Nonnull String s);

	@Override
	protected final E getValue(final ResultGetter getter)
		throws SQLException
	{
		final T wrappedValue = getWrappedValue(getter);
		// wasNull is checked after the read because JDBC returns a default such as 0 for a NULL
		// numeric column. In that case the lookup is skipped.
		return getter.wasNull() ? null : fromMap(wrappedValue);
	}

	@CheckForNull
	protected abstract T getWrappedValue(@Nonnull ResultGetter getter)
		throws SQLException;

}
