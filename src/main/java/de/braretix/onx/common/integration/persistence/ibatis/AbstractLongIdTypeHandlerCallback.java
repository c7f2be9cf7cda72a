package de.braretix.onx.common.integration.persistence.ibatis;

import com.ibatis.sqlmap.client.extensions.ParameterSetter;
import com.ibatis.sqlmap.client.extensions.ResultGetter;

import de.braretix.onx.common.shared.model.LongId;

import java.sql.SQLException;
import java.sql.Types;

import javax.annotation.Nonnull;

public class AbstractLongIdTypeHandlerCallback<I extends LongId> extends
	AbstractWrappedTypeHandlerCallback<Long, I>
{
	protected AbstractLongIdTypeHandlerCallback(@Nonnull Class<I> clz)
	{
		super(long.class, clz, Types.BIGINT);
	}

	@Override
	protected void setWrappedValue(ParameterSetter setter, Long id)
		throws SQLException
	{
		setter.setLong(id);
	}

	@Override
	protected Long parseWrappedValue(String s)
	{
		// Text that is not a valid long makes Long.valueOf throw NumberFormatException.
		return Long.valueOf(s);
	}

	@Override
	protected Long getWrappedValue(ResultGetter getter) throws SQLException
	{
		return getter.getLong();
	}

	@Override
	protected Long extractWrappedValue(I parameter)
	{
		return parameter.getId();
	}
}
