/*
 * Creates one key cache from the private and public keys held by the key configuration and shares
 * it between the encrypted-token verifier and generator beans, so tokens made by this generator
 * can be checked by this verifier. The cache is built in setup after injection, and both bean
 * methods read it.
 */
package de.braretix.onx.security.jwt;

import de.braretix.jwtfilter.generator.JwtGenerator;
import de.braretix.jwtfilter.generator.JwtGenerators;
import de.braretix.jwtfilter.keys.KeyMaterialProvider;
import de.braretix.jwtfilter.keys.PublicKeyCache;
import de.braretix.jwtfilter.verifier.JwtVerifier;
import de.braretix.jwtfilter.verifier.JwtVerifiers;
import de.braretix.onx.zookeeper.JwtKeyConfiguration;

import jakarta.annotation.PostConstruct;

import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ParametersAreNonnullByDefault
public class EncryptedJwtConfiguration {

  private PublicKeyCache _keyCache;

  @Autowired private JwtKeyConfiguration _jwtKeyConfiguration;

  @PostConstruct
  public void setup() {
    // The providers are lambdas, so the key configuration is read again whenever the cache calls
    // them. A null key becomes an empty Optional instead of a null.
    KeyMaterialProvider privKeyProvider = () -> Optional.ofNullable(_jwtKeyConfiguration.getPrivateKey());
    KeyMaterialProvider pubKeyProvider = () -> Optional.ofNullable(_jwtKeyConfiguration.getPublicKey());
    _keyCache = new PublicKeyCache(privKeyProvider, pubKeyProvider);
  }

  @Nonnull
  @Bean("encryptedJwtVerifier")
  public JwtVerifier provideJwtVerifier() {
    return JwtVerifiers.createEncryptedTokenVerifier(this._keyCache);
  }

  @Nonnull
  @Bean("encryptedJwtGenerator")
  public JwtGenerator provideJwtGenerator() {
    return JwtGenerators.createEncryptedJwtGenerator(_keyCache);
  }
}
