// Stand-in for the maker's JWT library (on jose4j): an authentication that knows the claims of the
// login JWT made for it.
package de.braretix.jwtfilter;

import com.google.common.collect.ImmutableMap;

import java.time.Instant;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public interface JwtClaimsHolder {

    @Nonnull
    String getSubject();

    @Nonnull
    ImmutableMap<String, Object> getCustomJwtClaims();

    @CheckForNull
    String getTenantId();

    @CheckForNull
    Instant getExpirationTime();
}
