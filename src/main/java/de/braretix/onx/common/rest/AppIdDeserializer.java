/*
 * Jackson deserializer that reads the JSON value as a string and wraps it in an AppId.
 */
package de.braretix.onx.common.rest;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import de.braretix.onx.appswitcher.shared.model.AppId;

import java.io.IOException;

public class AppIdDeserializer extends StdDeserializer<AppId>
{
	private static final long serialVersionUID = 1L;

	public AppIdDeserializer()
	{
		super(AppId.class);
	}

	@Override
	public AppId deserialize(final JsonParser jp, final DeserializationContext ctxt) throws IOException,
			JsonProcessingException
	{
		final String value = _parseString(jp, ctxt);
		// A null result from _parseString is passed through as null instead of being wrapped.
		return value == null ? null : new AppId(value);
	}
}
