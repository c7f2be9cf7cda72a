package de.braretix.onx.security.model;

import java.util.Collections;

import javax.annotation.Nonnull;

import org.springframework.security.authentication.AbstractAuthenticationToken;

/**
 * A login attempt with an external JWT (Bearer header or jwt parameter), not yet verified.
 */
public class ExternalLoginAuthenticationToken extends AbstractAuthenticationToken {

  private static final long serialVersionUID = 1L;

  private final String _token;

  public ExternalLoginAuthenticationToken(@Nonnull final String token) {
    super(Collections.emptyList());
    _token = token;
  }

  @Nonnull
  public String getToken() {
    return _token;
  }

  @Override
  public Object getCredentials() {
    return _token;
  }

  @Override
  public Object getPrincipal() {
    return null;
  }
}
