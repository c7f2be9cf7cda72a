/*
 * Immutable holder for one error message, set once in the constructor and read back through its
 * single getter.
 */
package de.braretix.profile.migration.api.model;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ErrorResponse {
  private final String _errorMessage;

  public ErrorResponse(final String errorMessage) {
    _errorMessage = errorMessage;
  }

  @Nonnull
  public String getErrorMessage() {
    return _errorMessage;
  }
}
