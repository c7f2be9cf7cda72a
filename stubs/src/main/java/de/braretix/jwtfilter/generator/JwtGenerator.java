// Stand-in for the maker's JWT library (on jose4j): makes the compact form of a JWT.
package de.braretix.jwtfilter.generator;

import de.braretix.jwtfilter.keys.JwtKeyLoadingException;

import javax.annotation.Nonnull;

import org.jose4j.lang.JoseException;

@FunctionalInterface
public interface JwtGenerator {

    @Nonnull
    String generateJWT(@Nonnull JwtClaimsBuilder claims) throws JoseException, JwtKeyLoadingException;
}
