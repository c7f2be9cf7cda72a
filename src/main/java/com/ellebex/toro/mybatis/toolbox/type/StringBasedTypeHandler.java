/*
 * Maps a value type to a text column for MyBatis. On write, the supplied function turns the value
 * into the string that is bound to the statement. On read, the column text is passed to the
 * class's public constructor that takes one String, which is found by reflection once, when the
 * handler is built. A null column reads as null without calling that constructor.
 */
package com.ellebex.toro.mybatis.toolbox.type;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.function.Function;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;

/**
 * Stores a value as text: written through toString, read back through the value class's
 * constructor taking one String.
 */
@ParametersAreNonnullByDefault
public class StringBasedTypeHandler<T> extends BaseTypeHandler<T> {

	private final Class<T> _clz;

	private final Constructor<T> _constructor;

	private final Function<T, String> _toString;

	public StringBasedTypeHandler(final Class<T> clz, final Function<T, String> toString) {
		_clz = clz;
		try {
			// The constructor is looked up here so that every read reuses it. A class without such
			// a constructor fails when the handler is created, not on its first query.
			_constructor = clz.getConstructor(String.class);
		} catch (final NoSuchMethodException e) {
			throw new IllegalArgumentException(clz.getName() + " has no public constructor taking one String", e);
		}
		_toString = toString;
	}

	@Override
	public void setNonNullParameter(final PreparedStatement ps, final int i, final T parameter, final JdbcType jdbcType)
			throws SQLException {
		// The jdbcType argument is not consulted: the value is always bound with setString,
		// whatever column type MyBatis reports.
		ps.setString(i, _toString.apply(parameter));
	}

	@Override
	public T getNullableResult(final ResultSet rs, final String columnName) throws SQLException {
		return fromString(rs.getString(columnName));
	}

	@Override
	public T getNullableResult(final ResultSet rs, final int columnIndex) throws SQLException {
		return fromString(rs.getString(columnIndex));
	}

	@Override
	public T getNullableResult(final CallableStatement cs, final int columnIndex) throws SQLException {
		return fromString(cs.getString(columnIndex));
	}

	@CheckForNull
	private T fromString(@Nullable final String value) throws SQLException {
		if (value == null) {
			return null;
		}
		try {
			// An exception thrown inside the constructor arrives wrapped in
			// InvocationTargetException. Like the reflection failures, it is rethrown as an
			// SQLException that names the class and the raw column text.
			return _constructor.newInstance(value);
		} catch (final InstantiationException | IllegalAccessException | InvocationTargetException e) {
			throw new SQLException("cannot create " + _clz.getName() + " from " + value, e);
		}
	}
}
