/*
 * Maps PersonRole values to and from a VARCHAR column for iBATIS. Values are written as getName()
 * and read back through getPersonRoleByName.
 */
package de.braretix.onx.authorization.integration.persistence.ibatis;

import com.ibatis.sqlmap.client.extensions.ParameterSetter;
import com.ibatis.sqlmap.client.extensions.ResultGetter;

import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.integration.persistence.ibatis.AbstractTypeHandlerCallback;

import java.sql.SQLException;
import java.sql.Types;

public class PersonRoleTypeHandlerCallback extends AbstractTypeHandlerCallback<PersonRole> {

	public PersonRoleTypeHandlerCallback() {
		super(PersonRole.class, Types.VARCHAR);
	}

	@Override
	protected void setValue(final ParameterSetter setter,
			final PersonRole parameter) throws SQLException {
		setter.setString(parameter.getName());
	}

	/**
	 * Text handed to parseValue goes through valueOf, whereas column reads go through
	 * getPersonRoleByName.
	 */
	@Override
	protected PersonRole parseValue(final String value) {
		return PersonRole.valueOf(value);
	}

	@Override
	protected PersonRole getValue(final ResultGetter getter) throws SQLException {
		return PersonRole.getPersonRoleByName(getter.getString());
	}

}
