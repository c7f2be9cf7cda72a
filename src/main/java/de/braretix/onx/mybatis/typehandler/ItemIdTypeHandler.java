/*
 * Stores ItemId values as text, and per MappedTypes DriveDocumentId values too. Writes bind
 * asString, and every read hands the column's string to ItemId.parse.
 */
package de.braretix.onx.mybatis.typehandler;

import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;
import org.apache.ibatis.type.MappedTypes;

@ParametersAreNonnullByDefault
@MappedTypes({ ItemId.class, DriveDocumentId.class })
public class ItemIdTypeHandler extends BaseTypeHandler<ItemId> {
	
	
	@Override
	public void setNonNullParameter(final PreparedStatement ps, final int i, final ItemId parameter,
			final JdbcType jdbcType) throws SQLException {
		// BaseTypeHandler sets SQL NULL itself and calls this only with a non-null parameter.
		ps.setString(i, parameter.asString());
	}
	
	
	@Override
	public ItemId getNullableResult(final ResultSet rs, final String columnName) throws SQLException {
		// A SQL NULL arrives here as a null string and is passed to ItemId.parse unchanged, so the
		// result for NULL depends on parse.
		final String string = rs.getString(columnName);
		return ItemId.parse(string);
	}
	
	
	@Override
	public ItemId getNullableResult(final ResultSet rs, final int columnIndex) throws SQLException {
		final String string = rs.getString(columnIndex);
		return ItemId.parse(string);
	}
	
	
	@Override
	public ItemId getNullableResult(final CallableStatement cs, final int columnIndex) throws SQLException {
		final String string = cs.getString(columnIndex);
		return ItemId.parse(string);
	}
	
}
