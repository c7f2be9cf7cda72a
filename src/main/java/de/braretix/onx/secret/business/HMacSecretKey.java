package de.braretix.onx.secret.business;

import de.braretix.onx.util.server.SecureRandomUtil;

import java.util.Arrays;

import javax.annotation.Nonnull;

/**
 * Key of an HMAC (see HMacUtil). The bytes are cloned on input and output.
 */
public final class HMacSecretKey implements SecretKey {

    private final byte[] _bytes;

    public HMacSecretKey(@Nonnull final byte[] bytes) {
        _bytes = bytes.clone();
    }

    @Nonnull
    public static HMacSecretKey generate() {
        // 64 random bytes, the block size of SHA-512 (and more than SHA-1's).
        return new HMacSecretKey(SecureRandomUtil.randomBytes(64));
    }

    @Override
    public byte[] asByteArray() {
        return _bytes.clone();
    }

    @Override
    public boolean equals(final Object obj) {
        return obj == this
            || (obj instanceof HMacSecretKey
                && Arrays.equals(_bytes, ((HMacSecretKey) obj)._bytes));
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(_bytes);
    }
}
