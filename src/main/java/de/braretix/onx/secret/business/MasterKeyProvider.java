package de.braretix.onx.secret.business;

import javax.annotation.Nonnull;

/**
 * Holds the master key that encrypts the stored secrets.
 */
public interface MasterKeyProvider {

    @Nonnull
    byte[] getMasterKey();

    /**
     * Creates and stores a new master key and returns it; fails if one exists.
     */
    @Nonnull
    byte[] generateKey();

    boolean masterKeyExistent();
}
