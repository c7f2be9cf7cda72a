package de.braretix.onx.common.rest;

import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.KeyDeserializer;

import de.braretix.onx.authorization.business.ProfileRole;

/**
 * Reads a profile role map key written by ProfileRoleKeySerializer.
 */
public class ProfileRoleKeyDeserializer extends KeyDeserializer {

	@Override
	public Object deserializeKey(final String key, final DeserializationContext ctxt) {
		return ProfileRole.parse(key);
	}
}
