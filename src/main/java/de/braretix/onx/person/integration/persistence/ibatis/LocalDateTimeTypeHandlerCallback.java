/*
 * Converts between LocalDateTime and JDBC Timestamp through the three hooks of
 * AbstractTypeHandlerCallback: writing a parameter, parsing a string, and reading a column.
 */
package de.braretix.onx.person.integration.persistence.ibatis;

import com.ibatis.sqlmap.client.extensions.ParameterSetter;
import com.ibatis.sqlmap.client.extensions.ResultGetter;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractTypeHandlerCallback;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;

/**
 * Stores a LocalDateTime (expiry of a password reset) in a TIMESTAMP column.
 */
public class LocalDateTimeTypeHandlerCallback extends AbstractTypeHandlerCallback<LocalDateTime> {

	public LocalDateTimeTypeHandlerCallback() {
		// Registers LocalDateTime as the Java type and TIMESTAMP as the JDBC type.
		super(LocalDateTime.class, Types.TIMESTAMP);
	}

	@Override
	protected void setValue(final ParameterSetter setter, final LocalDateTime parameter) throws SQLException {
		// Timestamp.valueOf keeps the same date and time fields, reading them in the JVM default
		// zone.
		setter.setTimestamp(Timestamp.valueOf(parameter));
	}

	@Override
	protected LocalDateTime parseValue(final String s) {
		// LocalDateTime.parse needs the ISO form with a "T" between date and time, and throws
		// DateTimeParseException on a space-separated value.
		return LocalDateTime.parse(s);
	}

	@Override
	protected LocalDateTime getValue(final ResultGetter getter) throws SQLException {
		final Timestamp timestamp = getter.getTimestamp();
		// A SQL NULL column maps to null; otherwise the same fields are read back in the default
		// zone.
		return timestamp != null ? timestamp.toLocalDateTime() : null;
	}
}
