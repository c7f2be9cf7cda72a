/*
 * Wraps raw AES key bytes as a value object. The array is cloned on the way in and on every read,
 * so neither the caller's array nor a returned copy shares storage with the stored key. Equality
 * and hash code compare content, and generate() draws 16 random bytes, an AES-128 key.
 */
package de.braretix.onx.secret.business;

import de.braretix.onx.util.server.AESKeyProvider;
import de.braretix.onx.util.server.SecureRandomUtil;

import java.util.Arrays;

import javax.annotation.Nonnull;

public final class AESSecretKey implements SecretKey, AESKeyProvider {

    private final byte[] _bytes;

    public AESSecretKey(@Nonnull final byte[] bytes) {
        _bytes = bytes.clone();
    }

    @Nonnull
    public static AESSecretKey generate() {
        return new AESSecretKey(SecureRandomUtil.randomBytes(16));
    }

    @Override
    public byte[] asByteArray() {
        return _bytes.clone();
    }

    @Override
    public boolean equals(final Object obj) {
        return obj == this
            || (obj instanceof AESSecretKey
                && Arrays.equals(_bytes, ((AESSecretKey) obj)._bytes));
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(_bytes);
    }

    @Override
    public byte[] getKey() {
        // Returns an independent copy with the same content as asByteArray(), so both interfaces
        // hand out their own arrays.
        return _bytes.clone();
    }

}
