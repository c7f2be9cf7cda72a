/*
 * ErrorResponse subclass for rejected new emails or passwords; every instance has type VALIDATION
 * and a fixed message, plus the exception's reasons.
 */
package de.braretix.profile.api.model;

import de.braretix.onx.common.shared.model.Reason;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class NewEmailOrPasswordErrorResponse extends ErrorResponse {

  private final List<? extends Reason> _validationErrors;

  public NewEmailOrPasswordErrorResponse(
      final List<? extends Reason> validationErrors) {

    super(ErrorResponseType.VALIDATION, "There were validation errors");
    // Stored by reference without copying, so the response exposes the very list the exception
    // supplied.
    _validationErrors = validationErrors;

  }

  @Nonnull
  public List<? extends Reason> getValidationErrors() {
    return _validationErrors;
  }

}
