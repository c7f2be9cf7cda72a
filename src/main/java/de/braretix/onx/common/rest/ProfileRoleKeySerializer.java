/*
 * Jackson serializer for ProfileRole map keys. It writes getName() as the field name, which
 * ProfileRoleKeyDeserializer parses back.
 */
package de.braretix.onx.common.rest;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import de.braretix.onx.authorization.business.ProfileRole;

import java.io.IOException;

/**
 * Writes a profile role map key by its name ("PROFILE,42").
 */
public class ProfileRoleKeySerializer extends StdSerializer<ProfileRole> {

	private static final long serialVersionUID = 1L;

	public ProfileRoleKeySerializer() {
		super(ProfileRole.class);
	}

	@Override
	public void serialize(final ProfileRole value, final JsonGenerator jgen, final SerializerProvider provider) throws IOException {
		// writeFieldName is only valid where the generator expects a key, so this works only when
		// registered as a key serializer.
		jgen.writeFieldName(value.getName());
	}
}
