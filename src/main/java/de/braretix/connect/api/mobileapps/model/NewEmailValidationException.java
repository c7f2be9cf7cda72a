/*
 * Turns the generic validation failure from an email update into a checked exception carrying a
 * constant message, the new-email field key and a list of typed reasons. Instances are created
 * only through fromValidatableException, which maps each validation error recorded for that field
 * to one reason.
 */
package de.braretix.connect.api.mobileapps.model;

import de.braretix.onx.common.shared.model.Reason;
import de.braretix.onx.common.shared.model.ValidatableException;
import de.braretix.onx.common.shared.model.ValidationError;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class NewEmailValidationException extends Exception {
  public enum EmailValidationReason implements Reason {
    NOT_AN_EMAIL,
    DUPLICATE,
    TOO_LONG,
    MAY_NOT_EDIT,
    NOT_MATCHING_PATTERN,
    UNKNOWN,
  }

  private static final String MESSAGE = "Error updating the email address.";
  private static final String FIELD = "person.new.email";

  private final List<EmailValidationReason> _reasons;

  /**
   * Private, so the reasons list always comes from the mapping in the factory.
   */
  private NewEmailValidationException(final List<EmailValidationReason> reasons) {
    super(MESSAGE);
    _reasons = reasons;
  }

  @Nonnull
  public static NewEmailValidationException fromValidatableException(final ValidatableException e) {
    // Only errors stored under FIELD are considered; errors for any other field key are not
    // reflected in the reasons.
    final Collection<ValidationError> validationErrors = e.getErrors().get(FIELD);
    // One reason per error in the collection's iteration order, with duplicates kept: the key
    // duplicateEmail followed by an unlisted key gives [DUPLICATE, UNKNOWN].
    final List<EmailValidationReason> reasons = validationErrors.stream().map(validationError -> {
      switch (validationError.getMessage().getKey()) {
        case "isInvalid":
          return EmailValidationReason.NOT_AN_EMAIL;
        case "duplicateEmail":
          return EmailValidationReason.DUPLICATE;
        case "exceedingLength":
          return EmailValidationReason.TOO_LONG;
        case "yourAreNotAllowedToSaveThis":
          return EmailValidationReason.MAY_NOT_EDIT;
        case "illegalEmailShort":
          return EmailValidationReason.NOT_MATCHING_PATTERN;
        // A message key not listed above becomes UNKNOWN rather than being dropped, so the list
        // keeps one entry per error.
        default:
          return EmailValidationReason.UNKNOWN;
      }
    }).collect(Collectors.toList());
    return new NewEmailValidationException(reasons);
  }

  @Nonnull
  public List<EmailValidationReason> getReasons() {
    return _reasons;
  }

  @Nonnull
  public String getField() {
    return FIELD;
  }
}
