/*
 * Holds one validation error, made up of a code, a readable message and string key/value data. It
 * is filled once through the constructor, which Jackson may also use as its creator.
 */
package de.braretix.profile.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.google.common.collect.ImmutableMap;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ValidationErrorMessage
{
  private final String _code;

  private final String _message;

  /**
   * Extra details about the error, keyed by string.
   */
  private final ImmutableMap<String, String> _data;

  @JsonCreator
  public ValidationErrorMessage(final String code, final String message, final ImmutableMap<String, String> data)
  {
    _code = code;
    _message = message;
    _data = data;
  }

  @Nonnull
  public String getCode()
  {
    return _code;
  }

  @Nonnull
  public String getMessage()
  {
    return _message;
  }

  @Nonnull
  public ImmutableMap<String, String> getData()
  {
    return _data;
  }
}
