package de.braretix.onx.util.server;

import com.google.common.base.Charsets;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.annotation.Nonnull;

import org.apache.commons.codec.binary.Hex;

/**
 * <p>
 * Utility class for creating MD5 hashes and transforming them into Strings.
 * </p>
 * <p>
 * Creates a new digest per call because the class {@link MessageDigest} is not ThreadSafe.
 * </p>
 */
public final class MD5Util {

	private MD5Util() {
		// No instances
	}

	@Nonnull
	private static MessageDigest createDigest() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException("Die JVM unterstützt MD5 nicht!");
		}
	}

	/**
	 * @param s to hash, as ISO-8859-1 bytes
	 * @return a hex encoded MD5 hash.
	 */
	@Nonnull
	public static String getHexHash(@Nonnull final String s) {
		// Characters outside ISO-8859-1 are encoded as '?', so hashing non-Latin-1 text here
		// differs from getUtf8ByteHash.
		return new String(Hex.encodeHex(getByteHash(s.getBytes(Charsets.ISO_8859_1))));
	}

	/**
	 * @param in to hash
	 * @return a hex encoded MD5 hash.
	 */
	@Nonnull
	public static String getHexHash(@Nonnull final byte[] in) {
		// The output is 32 lowercase hex characters for the 16-byte digest.
		return new String(Hex.encodeHex(getByteHash(in)));
	}

	/**
	 * @param s to hash
	 * @return a MD5 hashed byte array of the utf-8 string
	 */
	@Nonnull
	public static byte[] getUtf8ByteHash(@Nonnull final String s) {
		return getByteHash(s.getBytes(Charsets.UTF_8));
	}

	/**
	 * @param in to hash
	 * @return a MD5 hashed version of in
	 */
	@Nonnull
	public static byte[] getByteHash(@Nonnull final byte[] in) {
		return createDigest().digest(in);
	}
}
