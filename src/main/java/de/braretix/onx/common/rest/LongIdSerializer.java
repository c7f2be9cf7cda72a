/*
 * Jackson serializer that writes a LongId as one JSON string built from the IdType's name, then
 * that type's delimiter, then the id's toString.
 */
package de.braretix.onx.common.rest;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import de.braretix.onx.common.server.model.IdType;
import de.braretix.onx.common.shared.model.LongId;

import java.io.IOException;

import javax.annotation.Nonnull;

public class LongIdSerializer<T extends LongId> extends StdSerializer<T> {

	private static final long serialVersionUID = 1L;

	private final IdType _type;

	public LongIdSerializer(@Nonnull final Class<T> clazz, @Nonnull final IdType type) {
		super(clazz);
		_type = type;
	}

	@Override
	public void serialize(final T value, final JsonGenerator jgen, final SerializerProvider provider)
			throws IOException, JsonGenerationException {

		jgen.writeString(toString(value));
	}

	@Nonnull
	public String toString(@Nonnull final T value) {
		// For a type named N with delimiter D and an id that prints 42, the result is N, D and 42
		// joined with no spaces. The method is public and usable outside serialization.
		return _type.getName() + _type.getDelimiter() + value.toString();
	}
}
