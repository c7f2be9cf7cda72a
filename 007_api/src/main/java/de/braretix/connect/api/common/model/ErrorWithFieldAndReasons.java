package de.braretix.connect.api.common.model;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class ErrorWithFieldAndReasons extends Error {
  /**
   * Marker for field-specific reason enums; the email and password reason enums implement it so
   * their values can be carried in this error's reason list.
   */
  public interface Reason {
  }

  private final String _field;
  private final List<? extends Reason> _reasons;

  public ErrorWithFieldAndReasons(final ErrorCode code, final String message, final String field,
                                  final List<? extends Reason> reasons) {
    super(code, message);
    _field = field;
    // The list is stored as passed, so later changes made by the caller show through getReasons().
    _reasons = reasons;
  }

  /**
   * Returns the field that this error message relates to. May be e.g. something like
   * {@code "person.password"}.
   */
  @Nonnull
  public String getField() {
    return _field;
  }

  /**
   * Returns a list of reasons why this field is affected by the error.
   */
  @Nonnull
  public List<? extends Reason> getReasons() {
    return _reasons;
  }
}
