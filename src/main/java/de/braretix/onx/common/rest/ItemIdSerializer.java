/*
 * Jackson serializer for ItemId values. It emits the string returned by asString, so the format
 * depends on ItemId.
 */
package de.braretix.onx.common.rest;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import de.braretix.onx.container.shared.model.ItemId;

import java.io.IOException;

/**
 * Writes an item id in its "TYPE,ID" form, which ItemIdDeserializer reads back.
 */
public class ItemIdSerializer extends StdSerializer<ItemId> {

	private static final long serialVersionUID = 1L;

	public ItemIdSerializer() {
		super(ItemId.class);
	}

	@Override
	public void serialize(final ItemId value, final JsonGenerator jgen, final SerializerProvider provider) throws IOException {
		// Jackson writes nulls itself by default, so value is not null here.
		jgen.writeString(value.asString());
	}
}
