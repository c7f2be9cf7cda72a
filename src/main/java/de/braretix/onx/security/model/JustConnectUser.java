/*
 * Holds a signed-in user's identity for Spring Security. It stores a profile id and username,
 * which together define equality, plus a set of granted authorities and four account status flags.
 * A tenant id and a password stay changeable after construction. The password can be replaced with
 * setPassword or cleared with eraseCredentials, after which getPassword returns null, and toString
 * never prints it.
 */
package de.braretix.onx.security.model;

import com.google.common.base.MoreObjects;

import java.util.Collection;
import java.util.Objects;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.security.core.CredentialsContainer;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * Identity and status fields are final; only _tenantId and _password change, so an instance
 * already in use can be moved to another tenant or lose its password.
 */
@ParametersAreNonnullByDefault
public class JustConnectUser
  implements UserDetails, CredentialsContainer {

  private static final long serialVersionUID = 5L;

  private final String _profileId;

  private final String _username;

  private final Collection<? extends GrantedAuthority> _authorities;

  private final boolean _accountNonExpired;

  private final boolean _accountNonLocked;

  private final boolean _credentialsNonExpired;

  private final boolean _enabled;

  private @Nullable String _tenantId;

  private @Nullable String _password;

  /**
   * Convenience form that grants exactly one authority, ROLE_USER; all other arguments pass
   * through unchanged to the full constructor.
   */
  public JustConnectUser(final String profileId, final String username,
    final @Nullable String password, final boolean accountNonExpired,
    final boolean accountNonLocked, final boolean credentialsNonExpired,
    final boolean enabled, final @Nullable String tenantId) {
    this(profileId, username, password,
      AuthorityUtils.createAuthorityList("ROLE_USER"), accountNonExpired,
      accountNonLocked, credentialsNonExpired, enabled, tenantId);
  }

  public JustConnectUser(final String profileId, final String username,
    final @Nullable String password,
    final Collection<? extends GrantedAuthority> authorities,
    final boolean accountNonExpired, final boolean accountNonLocked,
    final boolean credentialsNonExpired, final boolean enabled,
    final @Nullable String tenantId) {
    // The authorities collection is kept as passed rather than copied, so later changes the caller
    // makes to it show through getAuthorities.
    _profileId = profileId;
    _username = username;
    _password = password;
    _authorities = authorities;
    _accountNonExpired = accountNonExpired;
    _accountNonLocked = accountNonLocked;
    _credentialsNonExpired = credentialsNonExpired;
    _enabled = enabled;
    _tenantId = tenantId;
  }

  @SuppressWarnings("null")
  public @Nonnull String getProfileId() {
    return _profileId;
  }

  public @CheckForNull String getTenantId() {
    return _tenantId;
  }

  public void setTenantId(final @Nullable String tenantId) {
    _tenantId = tenantId;
  }

  public void setPassword(final @Nullable String password) {
    _password = password;
  }

  @Override
  public void eraseCredentials() {
    _password = null;
  }

  @Override
  public Collection<? extends GrantedAuthority> getAuthorities() {
    return _authorities;
  }

  @Override
  public @CheckForNull String getPassword() {
    return _password;
  }

  @Override
  public String getUsername() {
    return _username;
  }

  @Override
  public boolean isAccountNonExpired() {
    return _accountNonExpired;
  }

  @Override
  public boolean isAccountNonLocked() {
    return _accountNonLocked;
  }

  @Override
  public boolean isCredentialsNonExpired() {
    return _credentialsNonExpired;
  }

  @Override
  public boolean isEnabled() {
    return _enabled;
  }

  @Override
  public int hashCode() {
    // Uses the same two fields as equals, so instances with equal profile id and username hash
    // alike even when tenant, password, authorities or flags differ.
    return Objects.hash(_profileId, _username);
  }

  @Override
  public boolean equals(final Object obj) {
    // Objects.equals treats two null fields as equal, and the instanceof check lets a subclass
    // instance compare equal to a JustConnectUser with the same profile id and username.
    return this == obj || obj instanceof JustConnectUser
      && Objects.equals(_profileId, ((JustConnectUser) obj)._profileId)
      && Objects.equals(_username, ((JustConnectUser) obj)._username);
  }

  @Override
  public String toString() {
    // The password is left out, so logging an instance shows identity, authorities, flags and
    // tenant but no credential.
    return MoreObjects.toStringHelper(getClass())
      .add("profileId", _profileId)
      .add("username", getUsername())
      .add("authorities", getAuthorities())
      .add("accountNonExpired", isAccountNonExpired())
      .add("accountNonLocked", isAccountNonLocked())
      .add("credentialsNonExpired", isCredentialsNonExpired())
      .add("enabled", isEnabled())
      .add("tenantId", getTenantId())
      .toString();
  }
}
