package de.braretix.onx.zookeeper;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * The key pair of the encrypted JWTs (DER bytes, stored Base64 in ZooKeeper).
 */
public interface JwtKeyConfiguration {

    @CheckForNull
    byte[] getPublicKey();

    @CheckForNull
    byte[] getPrivateKey();

    /**
     * The listener is called with both keys whenever one changes and both are set.
     */
    void addChangeListener(@Nonnull JwtConfigurationListener listener);

    @FunctionalInterface
    interface JwtConfigurationListener {

        void onChange(@Nonnull byte[] publicKey, @Nonnull byte[] privateKey);
    }
}
