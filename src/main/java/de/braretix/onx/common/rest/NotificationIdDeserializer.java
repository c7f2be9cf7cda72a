/*
 * Jackson deserializer for NotificationId. It reads the current token as text and leaves checking
 * that text's format to NotificationId.parse.
 */
package de.braretix.onx.common.rest;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import de.braretix.onx.notifications.shared.model.NotificationId;

import java.io.IOException;

/**
 * Reads a notification id as written by LongIdSerializer ("NOTIFICATION,42").
 */
public class NotificationIdDeserializer extends StdDeserializer<NotificationId> {

	private static final long serialVersionUID = 1L;

	public NotificationIdDeserializer() {
		super(NotificationId.class);
	}

	@Override
	public NotificationId deserialize(final JsonParser jp, final DeserializationContext ctxt) throws IOException {
		// _parseString also accepts scalar tokens that Jackson can coerce to text, and reports
		// other tokens through the context.
		return NotificationId.parse(_parseString(jp, ctxt));
	}
}
