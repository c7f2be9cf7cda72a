/*
 * Wraps a JustConnectUser, or no user, as a Spring Security authentication that also supplies JWT
 * claims through JwtClaimsHolder. Authorities come from the user, the subject is the user's
 * profile id, and extra claims such as the tenant id sit in an immutable map fixed at
 * construction.
 */
package de.braretix.onx.security.model;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.jwtfilter.JwtClaimsHolder;

import java.time.Instant;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.security.authentication.AbstractAuthenticationToken;

@ParametersAreNonnullByDefault
public class JustConnectUserAuthenticationToken
  extends AbstractAuthenticationToken implements JwtClaimsHolder {

  private static final long serialVersionUID = 1L;

  private final @Nullable JustConnectUser _user;

  private final ImmutableMap<String, Object> _customJwtClaims;

  private final @Nullable Instant _expirationTime;

  public JustConnectUserAuthenticationToken(final @Nullable JustConnectUser user) {
    // Adds a tenantId claim only when the user has a non-empty tenant id; a null user or a tenant
    // id of "" gives an empty claim map, and this form never sets an expiration time.
    this(user, null,
      user != null && !Strings.isNullOrEmpty(user.getTenantId())
        ? ImmutableMap.of("tenantId", user.getTenantId())
        : ImmutableMap.of());
  }

  public JustConnectUserAuthenticationToken(final @Nullable JustConnectUser user,
    final @Nullable Instant expirationTime,
    final ImmutableMap<String, Object> customJwtClaims) {
    // A null user yields an empty authority set, so super receives an empty collection rather than
    // null.
    super(user != null ? user.getAuthorities() : ImmutableSet.of());
    _user = user;
    _expirationTime = expirationTime;
    _customJwtClaims = customJwtClaims;
  }

  @Override
  public @Nullable String getCredentials() {
    return null;
  }

  @Override
  public @Nullable JustConnectUser getPrincipal() {
    return _user;
  }

  @Override
  public ImmutableMap<String, Object> getCustomJwtClaims() {
    return _customJwtClaims;
  }

  @SuppressWarnings("null")
  @Override
  public @Nonnull String getSubject() {
    return _user.getProfileId();
  }

  @Override
  public @CheckForNull String getTenantId() {
    // Read from the claims map rather than the user, so a later setTenantId on the user does not
    // change this value.
    return (String) _customJwtClaims.get("tenantId");
  }

  @Override
  public boolean isAuthenticated() {
    // Recomputed from the user's four status flags on every call instead of a stored flag; no
    // user, or any single flag being false, gives false.
    return _user != null && _user.isAccountNonExpired()
      && _user.isAccountNonLocked() && _user.isEnabled()
      && _user.isCredentialsNonExpired();
  }

  @Override
  public Instant getExpirationTime() {
    return _expirationTime;
  }
}
