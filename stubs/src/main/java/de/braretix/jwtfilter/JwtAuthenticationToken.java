// Stand-in for the maker's JWT library (on jose4j): the authentication of a request that carried a
// verified JWT; the principal is the JWT's subject.
package de.braretix.jwtfilter;

import java.util.Collections;

import javax.annotation.Nonnull;

import org.springframework.security.authentication.AbstractAuthenticationToken;

public class JwtAuthenticationToken extends AbstractAuthenticationToken {

    private static final long serialVersionUID = 1L;

    private final String _principal;

    public JwtAuthenticationToken(@Nonnull final String principal) {
        super(Collections.emptyList());
        _principal = principal;
        setAuthenticated(true);
    }

    @Override
    public String getPrincipal() {
        return _principal;
    }

    @Override
    public Object getCredentials() {
        return null;
    }
}
