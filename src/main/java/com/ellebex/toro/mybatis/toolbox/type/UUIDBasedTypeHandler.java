/*
 * Maps a value type that wraps a UUID to a UUID column for MyBatis. On write, the supplied
 * function extracts the UUID, which is bound as an object. On read, the column value is turned
 * into a UUID and handed to the class's public constructor that takes one UUID, which is looked up
 * once, at construction. A null column reads as null.
 */
package com.ellebex.toro.mybatis.toolbox.type;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;
import java.util.function.Function;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;

/**
 * Stores a value as a UUID column: written through toUuid, read back through the value class's
 * constructor taking one UUID.
 */
@ParametersAreNonnullByDefault
public class UUIDBasedTypeHandler<T> extends BaseTypeHandler<T> {

	private final Class<T> _clz;

	private final Constructor<T> _constructor;

	private final Function<T, UUID> _toUuid;

	public UUIDBasedTypeHandler(final Class<T> clz, final Function<T, UUID> toUuid) {
		_clz = clz;
		try {
			// Resolving the constructor here makes a class without a public one-UUID constructor
			// fail at setup, instead of failing later while mapping rows.
			_constructor = clz.getConstructor(UUID.class);
		} catch (final NoSuchMethodException e) {
			throw new IllegalArgumentException(clz.getName() + " has no public constructor taking one UUID", e);
		}
		_toUuid = toUuid;
	}

	@Override
	public void setNonNullParameter(final PreparedStatement ps, final int i, final T parameter, final JdbcType jdbcType)
			throws SQLException {
		// The UUID is bound with setObject rather than as text, so the JDBC driver decides how it
		// is sent to the column.
		ps.setObject(i, _toUuid.apply(parameter));
	}

	@Override
	public T getNullableResult(final ResultSet rs, final String columnName) throws SQLException {
		return fromUuid(rs.getObject(columnName));
	}

	@Override
	public T getNullableResult(final ResultSet rs, final int columnIndex) throws SQLException {
		return fromUuid(rs.getObject(columnIndex));
	}

	@Override
	public T getNullableResult(final CallableStatement cs, final int columnIndex) throws SQLException {
		return fromUuid(cs.getObject(columnIndex));
	}

	@CheckForNull
	private T fromUuid(@Nullable final Object value) throws SQLException {
		if (value == null) {
			return null;
		}
		// A driver that returns a UUID object passes it through unchanged. Any other object is
		// parsed from its toString, for example "123e4567-e89b-12d3-a456-426614174000". Text that
		// is not a UUID makes UUID.fromString throw IllegalArgumentException, which happens before
		// the try block below.
		final UUID uuid = value instanceof UUID ? (UUID) value : UUID.fromString(value.toString());
		try {
			return _constructor.newInstance(uuid);
		} catch (final InstantiationException | IllegalAccessException | InvocationTargetException e) {
			// Constructor failures become an SQLException that carries the class name and the
			// parsed UUID.
			throw new SQLException("cannot create " + _clz.getName() + " from " + uuid, e);
		}
	}
}
