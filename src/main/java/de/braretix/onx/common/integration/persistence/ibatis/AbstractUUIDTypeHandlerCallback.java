/*
 * Maps id types built on a UUID to and from SQL columns of type OTHER. Subclasses supply the two
 * conversions, createId and getUUID. Writes hand the UUID to the driver, reads cast the column
 * object to UUID, and text is parsed with UUID.fromString.
 */
package de.braretix.onx.common.integration.persistence.ibatis;

import com.ibatis.sqlmap.client.extensions.ParameterSetter;
import com.ibatis.sqlmap.client.extensions.ResultGetter;

import java.nio.ByteBuffer;
import java.sql.SQLException;
import java.sql.Types;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public abstract class AbstractUUIDTypeHandlerCallback<T> extends AbstractTypeHandlerCallback<T> {
    @SuppressWarnings("boxing")
    private static final int UUID_BYTES = Long.SIZE / Byte.SIZE + Long.SIZE / Byte.SIZE;

    protected AbstractUUIDTypeHandlerCallback(final Class<T> clz) {
        super(clz, Types.OTHER);
    }

    @Override
    protected void setValue(final ParameterSetter setter, final T parameter) throws SQLException {
        // Hands the UUID object itself to the driver rather than bytes.
        setter.setObject(getUUID(parameter));
    }

    @Override
    protected T parseValue(final String s) {
        return createId(UUID.fromString(s));
    }

    @Nonnull
    protected abstract T createId(UUID uuid);

    @Nonnull
    protected abstract UUID getUUID(T id);

    @Override
    protected T getValue(final ResultGetter getter) throws SQLException {
        // The driver's object is cast to UUID, so a column of any other Java type raises
        // ClassCastException; a null column reaches createId as null.
        return createId((UUID) getter.getObject());
    }

    @Nonnull
    private static byte[] toByteArray(final UUID uuid) {
        // Puts the most significant bits first, in ByteBuffer's default big-endian order, giving
        // 16 bytes in the UUID's canonical order.
        return ByteBuffer.allocate(UUID_BYTES).putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits()).array();
    }
}
