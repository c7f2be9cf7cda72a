/*
 * Spring Security authentication token that carries a tenant and a plain string principal, holds
 * no credentials, and is already marked authenticated when constructed.
 */
package de.braretix.onx.security;

import de.braretix.onx.container.shared.model.TenantId;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;

public class ClientAuthenticationToken extends AbstractAuthenticationToken {
    final TenantId _tenantId;
    final String _principal;

    public ClientAuthenticationToken(final TenantId tenantId, final String principal,
            @Nullable final Collection<? extends GrantedAuthority> authorities) {
        super(authorities);
        _tenantId = tenantId;
        _principal = principal;
        // Marking it authenticated here means any code that receives this token treats it as
        // verified; no check happens in this class.
        setAuthenticated(true);
    }

    @Override
    public Object getCredentials() {
        // No credentials are kept, so callers always get null.
        return null;
    }

    @Override
    public Object getPrincipal() {
        return _principal;
    }

    @Nonnull
    public TenantId getTenantId() {
        return _tenantId;
    }
}
