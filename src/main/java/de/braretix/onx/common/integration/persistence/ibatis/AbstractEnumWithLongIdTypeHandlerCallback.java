package de.braretix.onx.common.integration.persistence.ibatis;

import com.ibatis.sqlmap.client.extensions.ParameterSetter;
import com.ibatis.sqlmap.client.extensions.ResultGetter;

import de.braretix.onx.common.shared.model.EnumWithLongId;

import java.sql.SQLException;
import java.sql.Types;

import javax.annotation.Nonnull;

/**
 * IBatis type handler for enum to id mapping (stores the id of an enum as long).
 * 
 * @param <E>
 *            enum class for this type handler
 */
public class AbstractEnumWithLongIdTypeHandlerCallback<E extends Enum<E>
	& EnumWithLongId>
	extends AbstractEnumTypeHandlerCallback<Long, E>
{

	/**
	 * Stores getId() as BIGINT. Ids must be unique across the constants, or building the lookup
	 * table fails.
	 */
	protected AbstractEnumWithLongIdTypeHandlerCallback(
		@Nonnull final Class<E> clz)
	{
		super(clz, Types.BIGINT);
	}

	@Override
	protected final Long getWrappedValue(final E input)
	{
		return input.getId();
	}

	@Override
	protected final void setWrappedValue(final ParameterSetter setter,
		final Long wrappedValue)
		throws SQLException
	{
		setter.setLong(wrappedValue);
	}

	@Override
	protected final Long wrappedValueOf(final String s)
	{
		// Non-numeric text throws NumberFormatException, an IllegalArgumentException that leaves
		// valueOf unwrapped.
		return Long.valueOf(s);
	}

	@Override
	protected final Long getWrappedValue(final ResultGetter getter)
		throws SQLException
	{
		return getter.getLong();
	}
}
