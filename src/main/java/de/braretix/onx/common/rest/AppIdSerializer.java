/*
 * Jackson serializer for AppId values. The handled type is set in the constructor, and serialize
 * writes getId() as a JSON string.
 */
package de.braretix.onx.common.rest;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import de.braretix.onx.appswitcher.shared.model.AppId;

import java.io.IOException;

/**
 * Writes an app id as its plain string, as AppIdDeserializer reads it.
 */
public class AppIdSerializer extends StdSerializer<AppId> {

	private static final long serialVersionUID = 1L;

	public AppIdSerializer() {
		super(AppId.class);
	}

	@Override
	public void serialize(final AppId value, final JsonGenerator jgen, final SerializerProvider provider) throws IOException {
		// Jackson writes nulls itself by default, so value is not null here.
		jgen.writeString(value.getId());
	}
}
