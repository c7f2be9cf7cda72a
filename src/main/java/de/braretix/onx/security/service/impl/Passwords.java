/*
 * Hashes and verifies passwords stored as "salt$hash". The salt is five random alphanumeric
 * characters, and the hash is the Base64 form of an MD5 digest over the salt bytes followed by the
 * password bytes, both UTF-8. Verification splits the stored value at '$', rehashes the plain
 * password with the stored salt and compares the result with the stored hash.
 */
package de.braretix.onx.security.service.impl;

import com.google.common.base.Charsets;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.RandomStringUtils;

@ParametersAreNonnullByDefault
final class Passwords {
	
	private static final int SALT_LENGTH = 5;
	
	@Nonnull
	private static String encodeMd5(final String plainPassword, final String salt) {		
		try {
			final MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(salt.getBytes(Charsets.UTF_8));
			// A 16-byte MD5 digest Base64-encodes to 24 characters, and because 16 mod 3 is 1, the
			// last two are "=" padding; cutting them leaves 22 characters.
			final byte[] digest = md5.digest(plainPassword.getBytes(Charsets.UTF_8));
			final String base64Encoded = new String(Base64.encodeBase64(digest), Charsets.UTF_8);
			// trim padding characters from the end
			return base64Encoded.substring(0, base64Encoded.length() - 2);
		} catch (final NoSuchAlgorithmException e) {
			throw new IllegalStateException("the jre does not support md5", e);			
		}
	}

	static boolean verifyPassword(final String plainPassword, @Nullable final String hashedPassword) {
		if(hashedPassword == null) {
			return false;
		}
		// The '$' is escaped because split takes a regex. A value without '$' gives one element
		// and fails, and any parts after the second are ignored.
		final String[] saltAndHash = hashedPassword.split("\\$");
		if(saltAndHash.length < 2) {
			return false;
		}
		final String salt = saltAndHash[0];
		final String md5Hash = saltAndHash[1];
		return encodeMd5(plainPassword, salt).equals(md5Hash);
	}
	
	@Nonnull
	static String hashPassword(final String plainPassword) {
		final String salt = RandomStringUtils.randomAlphanumeric(SALT_LENGTH);
		return hashPassword(plainPassword, salt);
	}

	@Nonnull
	static String hashPassword(final String plainPassword, final String salt) {
		// For example, the salt "aB3x9" gives "aB3x9$" followed by 22 hash characters;
		// verifyPassword reads that salt back from before the '$'.
		return salt + '$' + encodeMd5(plainPassword, salt);
	}
	
}
