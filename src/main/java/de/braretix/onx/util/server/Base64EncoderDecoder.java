/*
 * Converts byte arrays to Base64 text and back by delegating to Base64Util; the private
 * constructor leaves INSTANCE as the only object, shared by all callers.
 */
package de.braretix.onx.util.server;

/**
 * Bytes to their Base64 text and back.
 */
public final class Base64EncoderDecoder extends AbstractEncoderDecoder<byte[], String> {

	public static final Base64EncoderDecoder INSTANCE = new Base64EncoderDecoder();

	private Base64EncoderDecoder() {
	}

	@Override
	public String encode(final byte[] plain) {
		return Base64Util.encode(plain);
	}

	@Override
	public byte[] decode(final String data) {
		return Base64Util.decode(data);
	}
}
