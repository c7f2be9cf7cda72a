// Stand-in for the maker's JWT library (on jose4j): the claims of a JWT to make; issued now, with a
// lifetime in minutes.
package de.braretix.jwtfilter.generator;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nonnull;

import org.jose4j.jwt.JwtClaims;
import org.jose4j.jwt.NumericDate;

public class JwtClaimsBuilder {

    private int _lifetimeInMinutes = 60;

    private String _subject;

    private final Map<String, Object> _customClaims = new LinkedHashMap<>();

    @Nonnull
    public JwtClaimsBuilder withLifetime(final int lifetimeInMinutes) {
        _lifetimeInMinutes = lifetimeInMinutes;
        return this;
    }

    @Nonnull
    public JwtClaimsBuilder withSubject(@Nonnull final String subject) {
        _subject = subject;
        return this;
    }

    @Nonnull
    public JwtClaimsBuilder withCustomClaim(@Nonnull final String name, @Nonnull final Object value) {
        _customClaims.put(name, value);
        return this;
    }

    @Nonnull
    JwtClaims build() {
        final JwtClaims claims = new JwtClaims();
        claims.setGeneratedJwtId();
        claims.setIssuedAtToNow();
        claims.setNotBeforeMinutesInThePast(1);
        final NumericDate expiration = NumericDate.now();
        expiration.addSeconds(_lifetimeInMinutes * 60L);
        claims.setExpirationTime(expiration);
        if (_subject != null) {
            claims.setSubject(_subject);
        }
        _customClaims.forEach(claims::setClaim);
        return claims;
    }
}
