package de.braretix.onx.common.integration.persistence.ibatis;

import com.ibatis.sqlmap.client.extensions.ParameterSetter;
import com.ibatis.sqlmap.client.extensions.ResultGetter;

import de.braretix.onx.common.shared.model.StringId;

import java.sql.SQLException;
import java.sql.Types;

import javax.annotation.Nonnull;

public class AbstractStringIdTypeHandlerCallback<I extends StringId> extends
	AbstractWrappedTypeHandlerCallback<String, I>
{
	protected AbstractStringIdTypeHandlerCallback(@Nonnull Class<I> clz)
	{
		super(String.class, clz, Types.VARCHAR);
	}

	@Override
	protected void setWrappedValue(ParameterSetter setter, String id)
		throws SQLException
	{
		setter.setString(id);
	}

	@Override
	protected String parseWrappedValue(String s)
	{
		// Performs no trimming or conversion, so the text read back is exactly what was stored.
		return s;
	}

	@Override
	protected String getWrappedValue(ResultGetter getter) throws SQLException
	{
		return getter.getString();
	}

	@Override
	protected String extractWrappedValue(I parameter)
	{
		return parameter.getId();
	}
}
