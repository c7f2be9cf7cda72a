/*
 * Stores Role as its string form. Writes bind asString, reads pass the string to Role.create, and
 * SQL NULL maps to null instead of reaching create.
 */
package de.braretix.onx.mybatis.typehandler;

import de.braretix.permission.client.model.Role;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;
import org.apache.ibatis.type.MappedTypes;

@MappedTypes(Role.class)
public class RoleTypeHandler extends BaseTypeHandler<Role> {
	
	/**
	 * BaseTypeHandler handles null parameters itself, so parameter is never null here.
	 */
	@Override
	public void setNonNullParameter(final PreparedStatement ps, final int i, final Role parameter,
			final JdbcType jdbcType) throws SQLException {
		ps.setString(i, parameter.asString());
	}
	
	
	@Override
	public Role getNullableResult(final ResultSet rs, final String columnName) throws SQLException {
		final String roleName = rs.getString(columnName);
		// The null check keeps Role.create from ever receiving null.
		return roleName != null ? Role.create(roleName) : null;
	}
	
	
	@Override
	public Role getNullableResult(final ResultSet rs, final int columnIndex) throws SQLException {
		final String roleName = rs.getString(columnIndex);
		return roleName != null ? Role.create(roleName) : null;
	}
	
	
	@Override
	public Role getNullableResult(final CallableStatement cs, final int columnIndex) throws SQLException {
		final String roleName = cs.getString(columnIndex);
		return roleName != null ? Role.create(roleName) : null;
	}
}
