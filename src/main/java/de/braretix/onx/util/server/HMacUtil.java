package de.braretix.onx.util.server;

import de.braretix.onx.secret.business.HMacSecretKey;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang3.ArrayUtils;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * <p>
 * Utility class to compute HMac values.
 * </p>
 */
@ParametersAreNonnullByDefault
public final class HMacUtil {

	/**
	 * The HMAC algorithm that can be used.
	 */
	@ParametersAreNonnullByDefault
	public enum HMacType {
		/**
		 * HMAC using the SHA1 algorithm.
		 */
		HMAC_SHA1(new HMac(new SHA1Digest())),
		/**
		 * HMAC using the SHA512 algorithm.
		 */
		HMAC_SHA512(new HMac(new SHA512Digest()));

		/**
		 * Each enum constant holds one HMac instance that every call reuses.
		 */
		final HMac _hmac;

		private HMacType(final HMac hmac) {
			_hmac = hmac;
		}
	}

	/**
	 * The length of the HMAC-SHA1 output in bytes.
	 */
	public static final int HMAC_SHA1_BYTE_LENGTH = 20;

	/**
	 * The length of the HMAC-SHA512 output in bytes.
	 */
	public static final int HMAC_SHA512_BYTE_LENGTH = 512 / Byte.SIZE;

	// No instances
	private HMacUtil() {

	}

	@Nonnull
	private static byte[] createHMac(final HMac hmac, final byte[] toHash, final HMacSecretKey secret) {

		// getMacSize gives 20 bytes for SHA1 and 64 bytes for SHA512.
		byte[] computedHMac = new byte[hmac.getMacSize()];
		synchronized (hmac) {
			// init runs before every update, so each call starts fresh with the given key.
			hmac.init(new KeyParameter(secret.asByteArray()));
			hmac.update(toHash, 0, toHash.length);
			// doFinal writes the MAC into the array and resets the HMac.
			hmac.doFinal(computedHMac, 0);
		}

		return computedHMac;
	}

	/**
	 * Compute a HMac value for a given set of data using the given hmac algorithm.
	 * 
	 * @param hmacType the hmac type to create
	 * @param data the data to create the HMac value for
	 * @param secret the secret to be used for computation
	 * @return the generated HMac value.
	 */
	@Nonnull
	public static byte[] computeHMac(final HMacType hmacType, final byte[] data, final HMacSecretKey secret) {
		return createHMac(hmacType._hmac, data, secret);
	}

	/**
	 * Compute a HMac (hmac-sha-1) value for a given set of data.
	 * 
	 * @param data the data to create the HMac value for
	 * @param secret the secret to be used for computation
	 * @return the generated HMac value.
	 */
	@Nonnull
	public static byte[] computeHMac(final byte[] data, final HMacSecretKey secret) {
		return computeHMac(HMacType.HMAC_SHA1, data, secret);
	}

	/**
	 * <p>
	 * Concatenates the data with a HMac of the data and returns the result.
	 * </p>
	 * 
	 * @param toHash the data to sign
	 * @param secret the secret to be used
	 * @return the new HMac value appended to the given data.
	 */
	@Nonnull
	public static byte[] appendHMac(final byte[] toHash, final HMacSecretKey secret) {
		// The result is the data followed by a 20-byte HMAC-SHA1. For example, 10 bytes of data
		// give 30 bytes.
		return ArrayUtils.addAll(toHash, computeHMac(toHash, secret));
	}
}
