package de.braretix.onx.util.server;

import java.security.GeneralSecurityException;

import javax.annotation.Nonnull;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * <p>
 * A utility class in order to encrypt and decrypt blobs using AES.
 * </p>
 */
public final class AESUtil {

	private AESUtil() {
		// No instances
	}

	/**
	 * <p>
	 * Create and init a AES cipher.
	 * </p>
	 * 
	 * @param opmode to use (e.g. ENCRYPT or DECRYPT)
	 * @param secretKey to use
	 * @param initializationVector to use
	 * @return the initialized Cipher
	 * @throws GeneralSecurityException if the cipher cannot be created or initialized
	 */
	@Nonnull
	private static Cipher createAndInitCipher(final int opmode, @Nonnull final byte[] secretKey,
			@Nonnull final byte[] initializationVector) throws GeneralSecurityException {
		// CBC with PKCS5 padding always adds 1 to 16 bytes of padding. For example, 20 plain bytes
		// become 32 encrypted bytes, and 16 become 32.
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

		// The IV must be 16 bytes and the key 16, 24 or 32 bytes. Any other length makes init
		// throw a GeneralSecurityException.
		cipher.init(opmode, new SecretKeySpec(secretKey, "AES"), new IvParameterSpec(initializationVector));

		return cipher;
	}

	/**
	 * @param plainBytes bytes to encrypt
	 * @param secretKey to use
	 * @param initializationVector to use
	 * @return encrypted bytes
	 */
	@Nonnull
	static byte[] encrypt(@Nonnull final byte[] plainBytes, @Nonnull final byte[] secretKey,
			@Nonnull final byte[] initializationVector) {
		try {
			Cipher cipher = createAndInitCipher(Cipher.ENCRYPT_MODE, secretKey, initializationVector);
			return cipher.doFinal(plainBytes);
		} catch (GeneralSecurityException e) {
			throw new JucoSecurityException(e);
		}
	}

	/**
	 * @param encrypted to decrypt
	 * @param secretKey to use
	 * @param initializationVector to use
	 * @return decrypted bytes
	 */
	@Nonnull
	static byte[] decrypt(@Nonnull final byte[] encrypted, @Nonnull final byte[] secretKey,
			@Nonnull final byte[] initializationVector) {
		// A wrong key or IV, or altered data, usually fails the padding check in doFinal. That
		// failure arrives here as JucoSecurityException.
		try {
			Cipher cipher = createAndInitCipher(Cipher.DECRYPT_MODE, secretKey, initializationVector);
			return cipher.doFinal(encrypted);
		} catch (GeneralSecurityException e) {
			throw new JucoSecurityException(e);
		}
	}

}
