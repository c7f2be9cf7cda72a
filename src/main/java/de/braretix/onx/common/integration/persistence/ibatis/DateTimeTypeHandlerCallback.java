/*
 * Converts between joda DateTime and SQL Timestamp for iBATIS in both directions, by milliseconds
 * since the epoch.
 */
package de.braretix.onx.common.integration.persistence.ibatis;

import com.ibatis.sqlmap.client.extensions.ParameterSetter;
import com.ibatis.sqlmap.client.extensions.ResultGetter;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import org.joda.time.DateTime;

/**
 * Stores a joda DateTime in a TIMESTAMP column.
 */
public class DateTimeTypeHandlerCallback extends AbstractTypeHandlerCallback<DateTime> {

	public DateTimeTypeHandlerCallback() {
		super(DateTime.class, Types.TIMESTAMP);
	}

	@Override
	protected void setValue(final ParameterSetter setter, final DateTime parameter) throws SQLException {
		// Only the instant is written. The DateTime's time zone is lost.
		setter.setTimestamp(new Timestamp(parameter.getMillis()));
	}

	@Override
	protected DateTime parseValue(final String s) {
		// Timestamp.valueOf needs the form yyyy-mm-dd hh:mm:ss[.f...], reads it in the JVM's
		// default zone, and throws IllegalArgumentException for other text.
		return new DateTime(Timestamp.valueOf(s).getTime());
	}

	@Override
	protected DateTime getValue(final ResultGetter getter) throws SQLException {
		final Timestamp timestamp = getter.getTimestamp();
		// A SQL NULL gives a null Timestamp and therefore a null DateTime.
		return timestamp != null ? new DateTime(timestamp.getTime()) : null;
	}
}
