/*
 * Generic error body pairing an ErrorResponseType with a message, exposed through getters; the
 * exception advice builds it directly, and NewEmailOrPasswordErrorResponse extends it with a
 * reason list.
 */
package de.braretix.profile.api.model;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ErrorResponse {

  private final ErrorResponseType _errorType;
  private final String _errorMessage;

  public ErrorResponse(final ErrorResponseType errorType, final String errorMessage) {
    _errorType = errorType;
    _errorMessage = errorMessage;
  }

  @Nonnull
  public ErrorResponseType getErrorType() {
    return _errorType;
  }

  @Nonnull
  public String getErrorMessage() {
    return _errorMessage;
  }

}
