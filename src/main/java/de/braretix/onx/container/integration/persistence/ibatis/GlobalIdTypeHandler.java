/*
 * Reads a GlobalId for iBATIS result mapping from two columns: one holds the numeric id and the
 * other holds the ItemType name. Writing is not supported, so statements must bind the id and the
 * type as separate parameters.
 */
package de.braretix.onx.container.integration.persistence.ibatis;

import com.ibatis.sqlmap.engine.type.TypeHandler;

import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemType;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.lang3.NotImplementedException;

public class GlobalIdTypeHandler implements TypeHandler {

	@Override
	public void setParameter(PreparedStatement ps, int i, Object parameter, String jdbcType) throws SQLException {
		throw new NotImplementedException("Saving GlobalId is not implemented. Save the type and id manually.");
	}

	/**
	 * Reads the id and the type from two columns given as "idColumn,typeColumn".
	 */
	@Override
	public Object getResult(ResultSet rs, String columnName) throws SQLException {
		// Expects two names split on the comma with no surrounding spaces. A single name makes
		// cols[1] throw ArrayIndexOutOfBoundsException.
		String[] cols = columnName.split(",");
		long id = rs.getLong(cols[0]);
		// A null id or a null type gives null rather than a partial id. Because the id is checked
		// first, the type column is read only when the id is present.
		if (rs.wasNull()) return null;
		String typeName = rs.getString(cols[1]);
		if (rs.wasNull()) return null;
		// valueOf throws IllegalArgumentException for a name that matches no ItemType constant.
		ItemType type = ItemType.valueOf(typeName);
		return GlobalId.create(id, type);
	}

	@Override
	public Object getResult(ResultSet rs, int columnIndex) throws SQLException {
		long id = rs.getLong(columnIndex);
		if (rs.wasNull()) return null;
		// When reading by index, the type comes from the column right after the id; for example,
		// an id at index 3 means the type is at index 4.
		String typeName = rs.getString(columnIndex + 1);
		if (rs.wasNull()) return null;
		ItemType type = ItemType.valueOf(typeName);
		return GlobalId.create(id, type);
	}

	@Override
	public Object getResult(CallableStatement cs, int columnIndex) throws SQLException {
		long id = cs.getLong(columnIndex);
		if (cs.wasNull()) return null;
		String typeName = cs.getString(columnIndex + 1);
		if (cs.wasNull()) return null;
		ItemType type = ItemType.valueOf(typeName);
		return GlobalId.create(id, type);
	}

	@Override
	public Object valueOf(String s) {
		return GlobalId.parse(s);
	}

	@Override
	public boolean equals(Object object, String string) {
		return (object == null && string == null) ||
				(object != null && object.toString().equals(string));
	}
}
