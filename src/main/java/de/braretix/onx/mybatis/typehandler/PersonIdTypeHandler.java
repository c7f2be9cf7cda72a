/*
 * Maps PersonId to a numeric column. The long id is written as a BigDecimal, and reads turn the
 * column's BigDecimal back into a long, with SQL NULL giving null.
 */
package de.braretix.onx.mybatis.typehandler;

import de.braretix.onx.common.shared.model.PersonId;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;
import org.apache.ibatis.type.MappedTypes;

@ParametersAreNonnullByDefault
@MappedTypes(PersonId.class)
public class PersonIdTypeHandler extends BaseTypeHandler<PersonId> {

	
	@Override
	public void setNonNullParameter(final PreparedStatement ps, final int i, final PersonId parameter,
			final JdbcType jdbcType) throws SQLException {
		// BigDecimal.valueOf keeps the long exactly, e.g. id 42 is bound as 42 with scale 0.
		ps.setBigDecimal(i, BigDecimal.valueOf(parameter.getId()));
	}
	
	
	@Override
	public PersonId getNullableResult(final ResultSet rs, final String columnName) throws SQLException {
		final BigDecimal bigDecimal = rs.getBigDecimal(columnName);
		// longValue drops any fraction, e.g. 12.7 becomes 12. A value beyond the long range keeps
		// only its low 64 bits, so such a value would not round-trip.
		return bigDecimal != null ? PersonId.valueOf(bigDecimal.longValue()) : null;
	}
	
	
	@Override
	public PersonId getNullableResult(final ResultSet rs, final int columnIndex) throws SQLException {
		final BigDecimal bigDecimal = rs.getBigDecimal(columnIndex);
		return bigDecimal != null ? PersonId.valueOf(bigDecimal.longValue()) : null;
	}
	
	
	@Override
	public PersonId getNullableResult(final CallableStatement cs, final int columnIndex) throws SQLException {
		final BigDecimal bigDecimal = cs.getBigDecimal(columnIndex);
		return bigDecimal != null ? PersonId.valueOf(bigDecimal.longValue()) : null;
	}

}
