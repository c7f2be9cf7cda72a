package de.braretix.onx.util.server;

import javax.annotation.Nonnull;

/**
 * <p>
 * This service provides a way to add a salt to values like a Password or userId.
 * </p>
 */
public interface SaltKeyProvider {

	/**
	 * Salts the given string.
	 * 
	 * @param toSalt string to salt
	 * @return salted string value
	 */
	@Nonnull
	byte[] saltString(@Nonnull final String toSalt);

	/**
	 * Salts the given byte array.
	 * 
	 * @param toSalt bytes to salt
	 * @return salted byte array
	 */
	@Nonnull
	byte[] saltBytes(@Nonnull final byte[] toSalt);

}
