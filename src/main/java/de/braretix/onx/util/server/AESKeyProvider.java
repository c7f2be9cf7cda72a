package de.braretix.onx.util.server;

import javax.annotation.Nonnull;

/**
 * Gives the bytes of an AES key.
 */
public interface AESKeyProvider {

	@Nonnull
	byte[] getKey();
}
