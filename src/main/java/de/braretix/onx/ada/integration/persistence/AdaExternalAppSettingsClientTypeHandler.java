/*
 * MyBatis type handler that turns a set of client enums into one comma-joined string when writing
 * and parses that string back when reading. All three read overrides share parse, so reads by
 * column name, by column index and from callable statements behave alike.
 */
package de.braretix.onx.ada.integration.persistence;

import de.braretix.onx.ada.model.AdaExternalAppConfigClient;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;

/**
 * Stores the clients of an external app as a comma separated VARCHAR, e.g. "DESKTOP,MOBILE".
 */
public class AdaExternalAppSettingsClientTypeHandler extends BaseTypeHandler<Set<AdaExternalAppConfigClient>> {

	@Override
	public void setNonNullParameter(final PreparedStatement ps, final int i,
			final Set<AdaExternalAppConfigClient> parameter, final JdbcType jdbcType) throws SQLException {
		// Names are sorted before joining, so {MOBILE, DESKTOP} is stored as "DESKTOP,MOBILE" and
		// equal sets give equal strings. An empty set gives the empty string.
		ps.setString(i, parameter.stream().map(Enum::name).sorted().collect(Collectors.joining(",")));
	}

	@Override
	public Set<AdaExternalAppConfigClient> getNullableResult(final ResultSet rs, final String columnName)
			throws SQLException {
		return parse(rs.getString(columnName));
	}

	@Override
	public Set<AdaExternalAppConfigClient> getNullableResult(final ResultSet rs, final int columnIndex)
			throws SQLException {
		return parse(rs.getString(columnIndex));
	}

	@Override
	public Set<AdaExternalAppConfigClient> getNullableResult(final CallableStatement cs, final int columnIndex)
			throws SQLException {
		return parse(cs.getString(columnIndex));
	}

	private static Set<AdaExternalAppConfigClient> parse(final String value) {
		// A null or blank value yields an empty EnumSet, never null. Each part is trimmed, so
		// "DESKTOP, MOBILE" parses, but an unknown name makes valueOf throw
		// IllegalArgumentException.
		final Set<AdaExternalAppConfigClient> result = EnumSet.noneOf(AdaExternalAppConfigClient.class);
		if (StringUtils.isNotBlank(value)) {
			Arrays.stream(value.split(",")).map(String::trim).map(AdaExternalAppConfigClient::valueOf)
					.forEach(result::add);
		}
		return result;
	}
}
