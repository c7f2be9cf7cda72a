/*
 * Jackson serializer that emits the wrapped value of a StringLiteral as a JSON string.
 */
package de.braretix.onx.common.rest;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

/**
 * Writes a string literal as a plain JSON string.
 */
public class StringLiteralSerializer extends StdSerializer<StringLiteral> {

	private static final long serialVersionUID = 1L;

	public StringLiteralSerializer() {
		super(StringLiteral.class);
	}

	@Override
	public void serialize(final StringLiteral value, final JsonGenerator jgen, final SerializerProvider provider) throws IOException {
		// Jackson writes nulls itself by default, so value is not null here.
		jgen.writeString(value.getValue());
	}
}
