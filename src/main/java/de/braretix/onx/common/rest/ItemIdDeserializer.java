/*
 * Generic Jackson deserializer for ItemId subtypes. It reads the JSON value as a string, passes it
 * to ItemId.parse, and casts the result to the type it was created for.
 */
package de.braretix.onx.common.rest;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import de.braretix.onx.container.shared.model.ItemId;

import java.io.IOException;

import javax.annotation.Nonnull;

public final class ItemIdDeserializer<T extends ItemId> extends StdDeserializer<T>
{
	private static final long serialVersionUID = 1L;

	private ItemIdDeserializer(@Nonnull final Class<T> type)
	{
		super(type);
	}

	/**
	 * Fixes the handled type, so one instance is needed for each ItemId subtype registered with a
	 * module.
	 */
	@Nonnull
	public static <U extends ItemId> ItemIdDeserializer<U> create(@Nonnull final Class<U> type)
	{
		return new ItemIdDeserializer<U>(type);
	}

	@Override
	public T deserialize(final JsonParser jp, final DeserializationContext ctxt) throws IOException,
			JsonProcessingException
	{
	    final String value = _parseString(jp, ctxt);

	    // T is erased, so this cast is not checked here; the runtime class is whatever
	    // ItemId.parse returns.
	    @SuppressWarnings("unchecked")
        final T parsed = (T) ItemId.parse(value);
	    return parsed;
	}
}
