/*
 * Outcome of importing one profile: a result type out of INSERTED, UPDATED, SKIPPED or ERROR, plus
 * an optional error reason.
 */
package de.braretix.profile.migration.api.model;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ProfileImportResult {

  private final ProfileImportResultType _resultType;

  private final ProfileImportErrorType _reason;

  public enum ProfileImportResultType {
    INSERTED,
    UPDATED,
    SKIPPED,
    ERROR
  }

  public enum ProfileImportErrorType {
    MISSING_EXTERNAL_ID,
    MISSING_EMAIL,
    MISSING_FIRSTNAME,
    MISSING_LASTNAME,
    INVALID_INTERNAL_ID,
    EXCEPTION,
    DELETED_IN_JUST,
    INVALID_TENANT_ID,
    UNKNOWN
  }

  /**
   * No check ties the two arguments together; any result type can be paired with any reason or
   * with null.
   */
  public ProfileImportResult(
      final ProfileImportResultType resultType, @Nullable final ProfileImportErrorType reason) {
    _resultType = resultType;
    _reason = reason;
  }

  @Nonnull
  public ProfileImportResultType getResultType() {
    return _resultType;
  }

  @CheckForNull
  public ProfileImportErrorType getReason() {
    return _reason;
  }
}
