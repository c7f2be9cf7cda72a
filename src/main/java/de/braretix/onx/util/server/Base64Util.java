package de.braretix.onx.util.server;

import javax.annotation.Nonnull;

import org.apache.commons.codec.binary.Base64;

/**
 * <p>
 * Utility class for URL safe Base64 encoding without line breaks.
 * </p>
 */
public final class Base64Util {

	private static final byte[] LINEBREAK = new byte[0];

	private Base64Util() {
		// No instances
	}

	/**
	 * A line length of -1 turns off line chunking. URL-safe mode uses '-' and '_' instead of '+'
	 * and '/' and writes no '=' padding.
	 */
	@Nonnull
	private static Base64 create() {
		return new Base64(
				-1,
				LINEBREAK, true);
	}

	/**
	 * @param bytes to encode
	 * @return base 64 encoded String
	 */
	@Nonnull
	public static String encode(@Nonnull final byte[] bytes) {
		return create().encodeToString(bytes);
	}

	/**
	 * @param s to decode
	 * @return byte array of string decoded
	 */
	@Nonnull
	public static byte[] decode(@Nonnull final String s) {
		return create().decode(s);
	}
}
