package de.braretix.onx.secret.business;

import javax.annotation.Nonnull;

/**
 * A secret of the program (see {@link SecretKeyName}); its bytes are stored encrypted with the
 * master key.
 */
public interface SecretKey {

    /**
     * A copy of the key bytes.
     */
    @Nonnull
    byte[] asByteArray();
}
