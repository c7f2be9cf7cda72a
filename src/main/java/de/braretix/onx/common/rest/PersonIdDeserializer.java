/*
 * Jackson deserializer for PersonId. It reads the token's text and lets PersonId.parse interpret
 * it.
 */
package de.braretix.onx.common.rest;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import de.braretix.onx.common.shared.model.PersonId;

import java.io.IOException;

/**
 * Reads a person id as written by LongIdSerializer ("PERSON,42").
 */
public class PersonIdDeserializer extends StdDeserializer<PersonId> {

	private static final long serialVersionUID = 1L;

	public PersonIdDeserializer() {
		super(PersonId.class);
	}

	@Override
	public PersonId deserialize(final JsonParser jp, final DeserializationContext ctxt) throws IOException {
		// A malformed id fails in PersonId.parse, not here.
		return PersonId.parse(_parseString(jp, ctxt));
	}
}
