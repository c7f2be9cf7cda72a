package de.braretix.onx.zookeeper;

import java.util.Optional;

import javax.annotation.Nonnull;

/**
 * The key of the signed JWTs; created when absent.
 */
@FunctionalInterface
public interface JwtSigningKeyConfiguration {

    @Nonnull
    Optional<byte[]> getJWTSignatureKey();
}
