package de.braretix.onx.secret.business;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Hands out the program's secrets, generated on first use and kept encrypted in the database.
 */
@ParametersAreNonnullByDefault
public interface SecretService {

    /**
     * The secret of that name, of the key class its name stands for.
     */
    @Nonnull
    <S extends SecretKey> S getSecretKey(SecretKeyName name);
}
