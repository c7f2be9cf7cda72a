package de.braretix.onx.authorization.business;

import javax.annotation.Nonnull;

/**
 * An authority name that no role or permission is known by.
 */
public class InvalidAuthorityException extends IllegalArgumentException {

  private static final long serialVersionUID = 1L;

  private final String _invalidAuthority;

  public InvalidAuthorityException(@Nonnull final String invalidAuthority) {
    super("Invalid authority: " + invalidAuthority);
    _invalidAuthority = invalidAuthority;
  }

  @Nonnull
  public String getInvalidAuthority() {
    return _invalidAuthority;
  }
}
