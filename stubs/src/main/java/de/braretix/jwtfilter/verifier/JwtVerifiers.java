// Stand-in for the maker's JWT library (on jose4j): verifiers for the two kinds of JWT that
// JwtGenerators makes (the encrypted one is decrypted with the RSA private key; it carries no
// signature, only the encryption).
package de.braretix.jwtfilter.verifier;

import de.braretix.jwtfilter.generator.JwtGenerators;
import de.braretix.jwtfilter.keys.PublicKeyCache;
import de.braretix.jwtfilter.keys.SecretKeyCache;

import javax.annotation.Nonnull;

import org.jose4j.jwa.AlgorithmConstraints;
import org.jose4j.jwa.AlgorithmConstraints.ConstraintType;
import org.jose4j.jws.AlgorithmIdentifiers;

public final class JwtVerifiers {

    private JwtVerifiers() {
    }

    @Nonnull
    public static JwtVerifier createEncryptedTokenVerifier(@Nonnull final PublicKeyCache keyCache) {
        return (constraints, token) -> constraints.toConsumerBuilder()
                .setDecryptionKey(keyCache.getPrivateKey())
                .setDisableRequireSignature()
                .setEnableRequireEncryption()
                .setJweAlgorithmConstraints(new AlgorithmConstraints(ConstraintType.PERMIT, JwtGenerators.KEY_MANAGEMENT_ALGORITHM))
                .setJweContentEncryptionAlgorithmConstraints(
                        new AlgorithmConstraints(ConstraintType.PERMIT, JwtGenerators.CONTENT_ENCRYPTION_ALGORITHM))
                .build()
                .processToClaims(token);
    }

    @Nonnull
    public static JwtVerifier createSignedPlaintextTokenVerifier(@Nonnull final SecretKeyCache keyCache) {
        return (constraints, token) -> constraints.toConsumerBuilder()
                .setVerificationKey(keyCache.getKey())
                .setJwsAlgorithmConstraints(new AlgorithmConstraints(ConstraintType.PERMIT, AlgorithmIdentifiers.HMAC_SHA256))
                .setRelaxVerificationKeyValidation()
                .build()
                .processToClaims(token);
    }
}
