/*
 * Error response of type VALIDATION with a fixed summary message. It carries
 * ValidationErrorMessage entries grouped under string keys.
 */
package de.braretix.profile.api.model;

import com.google.common.collect.ImmutableListMultimap;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ValidationErrorResponse extends ErrorResponse
{
  /**
   * A list multimap allows several messages under one key and keeps their insertion order.
   */
  private final ImmutableListMultimap<String, ValidationErrorMessage> _validationErrors;

  public ValidationErrorResponse(final ImmutableListMultimap<String, ValidationErrorMessage> validationErrors)
  {
    super(ErrorResponseType.VALIDATION, "There were validation errors");
    _validationErrors = validationErrors;
  }

  @Nonnull
  public ImmutableListMultimap<String, ValidationErrorMessage> getValidationErrors()
  {
    return _validationErrors;
  }
}
