// Stand-in for the maker's JWT library (on jose4j): what a JWT must fulfil besides a valid
// signature or encryption and an expiration time in the future.
package de.braretix.jwtfilter.verifier;

import javax.annotation.Nonnull;

import org.jose4j.jwt.consumer.JwtConsumerBuilder;

public class JwtVerificationConstraintBuilder {

    private boolean _requireSubject;

    @Nonnull
    public JwtVerificationConstraintBuilder withRequireSubject() {
        _requireSubject = true;
        return this;
    }

    @Nonnull
    JwtConsumerBuilder toConsumerBuilder() {
        final JwtConsumerBuilder builder = new JwtConsumerBuilder().setRequireExpirationTime().setAllowedClockSkewInSeconds(30);
        if (_requireSubject) {
            builder.setRequireSubject();
        }
        return builder;
    }
}
