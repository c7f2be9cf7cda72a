// Stand-in for the maker's JWT library (on jose4j): the shared secret of the signed (HMAC) JWTs,
// loaded when made, so that a missing key fails at once.
package de.braretix.jwtfilter.keys;

import java.security.Key;

import javax.annotation.Nonnull;

import org.jose4j.keys.HmacKey;

public class SecretKeyCache {

    private final Key _key;

    public SecretKeyCache(@Nonnull final KeyMaterialProvider provider) throws JwtKeyLoadingException {
        _key = new HmacKey(PublicKeyCache.load(provider, "signing"));
    }

    @Nonnull
    public Key getKey() {
        return _key;
    }
}
