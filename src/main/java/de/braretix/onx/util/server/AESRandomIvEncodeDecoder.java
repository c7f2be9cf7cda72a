package de.braretix.onx.util.server;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.ArrayUtils;

/**
 * <p>
 * Encrypt and decrypt blobs with AES.
 * </p>
 * <p>
 * Prepends a randomly generated IV to all encrypted blobs.
 * </p>
 */
public final class AESRandomIvEncodeDecoder extends AbstractEncoderDecoder<byte[], byte[]> {

	/**
	 * Conventional constant to define the AES key length in bytes.
	 */
	public static final int AES_KEY_LEN = 16;

	/**
	 * The key is fetched from the provider on every call rather than cached here.
	 */
	private final AESKeyProvider _secretKey;

	/**
	 * @param secretKey to use to encrypt data
	 */
	public AESRandomIvEncodeDecoder(@Nonnull final AESKeyProvider secretKey) {
		_secretKey = secretKey;
	}

	@Override
	public byte[] encode(final byte[] plain) {
		// A fresh IV for every call means the same plaintext encrypts to different bytes each
		// time.
		byte[] iv = SecureRandomUtil.randomBytes(AES_KEY_LEN);
		byte[] encrypted = AESUtil.encrypt(plain, _secretKey.getKey(), iv);
		return ArrayUtils.addAll(iv, encrypted);

	}

	@Override
	public byte[] decode(final byte[] encoded) {
		// At least the 16 IV bytes must be present before they can be split off.
		if (encoded.length < AES_KEY_LEN) {
			throw new JucoSecurityException("key is too short");
		}
		byte[] iv = ArrayUtils.subarray(encoded, 0, AES_KEY_LEN);
		byte[] encrypted = ArrayUtils.subarray(encoded, AES_KEY_LEN, encoded.length);
		return AESUtil.decrypt(encrypted, _secretKey.getKey(), iv);
	}

}
