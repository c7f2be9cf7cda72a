package de.braretix.onx.util.server;

import java.security.SecureRandom;

import javax.annotation.Nonnull;

import org.apache.commons.codec.binary.Hex;

/**
 * <p>
 * A "secure" random Utility. THREAD SAFE !!!
 * </p>
 */
public class SecureRandomUtil {

	/**
	 * THREAD SAFE RANDOM INSTANCE
	 */
	public static final SecureRandom SECURE_RANDOM = new SecureRandom();

	/**
	 * @param len (half) of the hex string
	 * @return a random hex string of twice the given length.
	 */
	@Nonnull
	public static String randomHex(final int len) {
		// The output is twice len in hex characters. For example, len 16 gives 32 characters.
		return new String(Hex.encodeHex(randomBytes(len)));
	}

	/**
	 * @param len of the byte array
	 * @return random bytes of the given length.
	 */
	@Nonnull
	public static byte[] randomBytes(final int len) {
		// A negative len throws NegativeArraySizeException, and zero gives an empty array.
		final byte[] bytes = new byte[len];
		SecureRandomUtil.SECURE_RANDOM.nextBytes(bytes);
		return bytes;
	}

	/**
	 * @return a random hex string of 16 bytes
	 */
	@Nonnull
	public static String randomHex() {
		return randomHex(16);
	}
}
