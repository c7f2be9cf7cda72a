// Stand-in for the maker's JWT library (on jose4j): checks a JWT and gives its claims.
package de.braretix.jwtfilter.verifier;

import de.braretix.jwtfilter.keys.JwtKeyLoadingException;

import javax.annotation.Nonnull;

import org.jose4j.jwt.JwtClaims;
import org.jose4j.jwt.consumer.InvalidJwtException;

@FunctionalInterface
public interface JwtVerifier {

    @Nonnull
    JwtClaims verify(@Nonnull JwtVerificationConstraintBuilder constraints, @Nonnull String token)
            throws JwtKeyLoadingException, InvalidJwtException;
}
