// Stand-in for the maker's JWT library (on jose4j): the two kinds of JWT. Encrypted: a JWE
// (RSA-OAEP-256, A256GCM) of the claims with the RSA public key. Signed: a JWS (HS256) with the
// shared secret.
package de.braretix.jwtfilter.generator;

import de.braretix.jwtfilter.keys.PublicKeyCache;
import de.braretix.jwtfilter.keys.SecretKeyCache;

import javax.annotation.Nonnull;

import org.jose4j.jwe.ContentEncryptionAlgorithmIdentifiers;
import org.jose4j.jwe.JsonWebEncryption;
import org.jose4j.jwe.KeyManagementAlgorithmIdentifiers;
import org.jose4j.jws.AlgorithmIdentifiers;
import org.jose4j.jws.JsonWebSignature;

public final class JwtGenerators {

    public static final String KEY_MANAGEMENT_ALGORITHM = KeyManagementAlgorithmIdentifiers.RSA_OAEP_256;

    public static final String CONTENT_ENCRYPTION_ALGORITHM = ContentEncryptionAlgorithmIdentifiers.AES_256_GCM;

    private JwtGenerators() {
    }

    @Nonnull
    public static JwtGenerator createEncryptedJwtGenerator(@Nonnull final PublicKeyCache keyCache) {
        return claims -> {
            final JsonWebEncryption jwe = new JsonWebEncryption();
            jwe.setPayload(claims.build().toJson());
            jwe.setAlgorithmHeaderValue(KEY_MANAGEMENT_ALGORITHM);
            jwe.setEncryptionMethodHeaderParameter(CONTENT_ENCRYPTION_ALGORITHM);
            jwe.setKey(keyCache.getPublicKey());
            return jwe.getCompactSerialization();
        };
    }

    @Nonnull
    public static JwtGenerator createPlaintextSignedJwtGenerator(@Nonnull final SecretKeyCache keyCache) {
        return claims -> {
            final JsonWebSignature jws = new JsonWebSignature();
            jws.setPayload(claims.build().toJson());
            jws.setAlgorithmHeaderValue(AlgorithmIdentifiers.HMAC_SHA256);
            jws.setKey(keyCache.getKey());
            return jws.getCompactSerialization();
        };
    }
}
