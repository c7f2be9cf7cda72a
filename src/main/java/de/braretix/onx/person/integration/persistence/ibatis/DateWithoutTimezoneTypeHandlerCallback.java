/*
 * Converts between DateWithoutTimezone and JDBC Timestamp through three hooks of
 * AbstractTypeHandlerCallback. One writes a statement parameter, one parses a string value, and
 * one reads a result column.
 */
package de.braretix.onx.person.integration.persistence.ibatis;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.ibatis.sqlmap.client.extensions.ParameterSetter;
import com.ibatis.sqlmap.client.extensions.ResultGetter;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractTypeHandlerCallback;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * Stores a DateWithoutTimezone (birthday, last login) in a TIMESTAMP column.
 */
public class DateWithoutTimezoneTypeHandlerCallback extends AbstractTypeHandlerCallback<DateWithoutTimezone> {

	public DateWithoutTimezoneTypeHandlerCallback() {
		// Registers the handled Java type and the JDBC type TIMESTAMP with the base class.
		super(DateWithoutTimezone.class, Types.TIMESTAMP);
	}

	@Override
	protected void setValue(final ParameterSetter setter, final DateWithoutTimezone parameter) throws SQLException {
		// Goes through epoch milliseconds: getTime gives the instant, and the Timestamp wraps the
		// same instant.
		setter.setTimestamp(new Timestamp(parameter.getTime()));
	}

	@Override
	protected DateWithoutTimezone parseValue(final String s) {
		// Timestamp.valueOf needs the form yyyy-mm-dd hh:mm:ss with optional fractional seconds,
		// and throws IllegalArgumentException on anything else.
		return new DateWithoutTimezone(Timestamp.valueOf(s));
	}

	@Override
	protected DateWithoutTimezone getValue(final ResultGetter getter) throws SQLException {
		final Timestamp timestamp = getter.getTimestamp();
		// A SQL NULL column gives a null Timestamp, which is returned as null instead of being
		// wrapped.
		return timestamp != null ? new DateWithoutTimezone(timestamp) : null;
	}
}
