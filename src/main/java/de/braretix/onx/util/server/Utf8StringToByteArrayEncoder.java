/*
 * Converts strings to UTF-8 bytes and back through the one shared INSTANCE.
 */
package de.braretix.onx.util.server;

import java.nio.charset.StandardCharsets;

/**
 * A string to its UTF-8 bytes and back.
 */
public final class Utf8StringToByteArrayEncoder extends AbstractEncoderDecoder<String, byte[]> {

	public static final Utf8StringToByteArrayEncoder INSTANCE = new Utf8StringToByteArrayEncoder();

	private Utf8StringToByteArrayEncoder() {
	}

	@Override
	public byte[] encode(final String plain) {
		return plain.getBytes(StandardCharsets.UTF_8);
	}

	@Override
	public String decode(final byte[] data) {
		// Malformed byte sequences do not throw: the String constructor replaces them with the
		// replacement character, so arbitrary bytes may not survive encode(decode(bytes)).
		return new String(data, StandardCharsets.UTF_8);
	}
}
