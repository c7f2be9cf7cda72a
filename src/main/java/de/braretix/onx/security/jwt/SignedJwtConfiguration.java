/*
 * Builds one secret key cache from the configured signature key and shares it between the signed
 * plaintext token verifier and generator beans. These beans are kept under their own names, apart
 * from the encrypted ones. If building the cache throws JwtKeyLoadingException, the constructor
 * passes it on and this configuration is not created.
 */
package de.braretix.onx.security.jwt;

import de.braretix.jwtfilter.generator.JwtGenerator;
import de.braretix.jwtfilter.generator.JwtGenerators;
import de.braretix.jwtfilter.keys.JwtKeyLoadingException;
import de.braretix.jwtfilter.keys.SecretKeyCache;
import de.braretix.jwtfilter.verifier.JwtVerifier;
import de.braretix.jwtfilter.verifier.JwtVerifiers;
import de.braretix.onx.zookeeper.JwtSigningKeyConfiguration;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ParametersAreNonnullByDefault
public class SignedJwtConfiguration {

    private final SecretKeyCache _keyCache;

    @Autowired
    public SignedJwtConfiguration(final JwtSigningKeyConfiguration jwtSigningKeyConfiguration) throws JwtKeyLoadingException {
        // The cache receives a method reference, not the key itself, so reading the key is left to
        // the cache.
        _keyCache = new SecretKeyCache(jwtSigningKeyConfiguration::getJWTSignatureKey);
    }

    @Bean(name = "signedJwtVerifier")
    @Nonnull
    public JwtVerifier signedJwtVerifier() {
        return JwtVerifiers.createSignedPlaintextTokenVerifier(_keyCache);
    }

    @Nonnull
    @Bean(name = "signedJwtGenerator")
    public JwtGenerator signedJwtGenerator() {
        return JwtGenerators.createPlaintextSignedJwtGenerator(_keyCache);
    }

}
