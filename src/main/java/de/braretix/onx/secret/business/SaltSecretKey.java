/*
 * Holds salt bytes and appends them to input, cloning the array on the way in and on every read
 * just as AESSecretKey does. saltString encodes the string as UTF-8 and passes it to saltBytes.
 * For example, a 3-byte input with the 16-byte generated salt yields 19 bytes, with the salt at
 * indices 3 to 18.
 */
package de.braretix.onx.secret.business;

import com.google.common.base.Charsets;

import de.braretix.onx.util.server.SaltKeyProvider;
import de.braretix.onx.util.server.SecureRandomUtil;

import java.util.Arrays;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.ArrayUtils;

public final class SaltSecretKey implements SecretKey, SaltKeyProvider {

    private final byte[] _salt;

    public SaltSecretKey(@Nonnull final byte[] salt) {
        _salt = salt.clone();
    }

    @Nonnull
    public static SaltSecretKey generate() {
        return new SaltSecretKey(SecureRandomUtil.randomBytes(16));
    }

    @Override
    public byte[] asByteArray() {
        return _salt.clone();
    }

    @Override
    public byte[] saltString(final String s) {
        return saltBytes(s.getBytes(Charsets.UTF_8));
    }

    @Override
    public byte[] saltBytes(final byte[] bytes) {
        // The result is a new array of the input followed by the salt; neither the input nor the
        // stored salt is modified.
        return ArrayUtils.addAll(bytes, _salt);
    }

    @Override
    public boolean equals(final Object obj) {
        return obj == this
            || (obj instanceof SaltSecretKey
                && Arrays.equals(_salt, ((SaltSecretKey) obj)._salt));
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(_salt);
    }

}
