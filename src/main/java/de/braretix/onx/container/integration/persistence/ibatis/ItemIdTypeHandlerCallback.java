/*
 * Maps ItemId to and from a VARCHAR column for iBATIS through the id's string form. It uses
 * asString when binding a parameter, and ItemId.parse when reading a result or a literal value.
 */
package de.braretix.onx.container.integration.persistence.ibatis;

import com.ibatis.sqlmap.client.extensions.ParameterSetter;
import com.ibatis.sqlmap.client.extensions.ResultGetter;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractTypeHandlerCallback;
import de.braretix.onx.container.shared.model.ItemId;

import java.sql.SQLException;
import java.sql.Types;

public class ItemIdTypeHandlerCallback extends AbstractTypeHandlerCallback<ItemId> {

	public ItemIdTypeHandlerCallback() {
		super(ItemId.class, Types.VARCHAR);
	}

	@Override
	protected void setValue(ParameterSetter setter, ItemId parameter) throws SQLException {
		setter.setString(parameter.asString());
	}

	@Override
	protected ItemId parseValue(String value) {
		return ItemId.parse(value);
	}

	@Override
	protected ItemId getValue(ResultGetter getter) throws SQLException {
		return ItemId.parse(getter.getString());
	}
}
