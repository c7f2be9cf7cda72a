/*
 * Turns the generic validation failure from a password update into a checked exception with a
 * constant message, the person.password field key and typed reasons. The static factory is the
 * only way to build one; it maps each validation error under that field to a reason by its message
 * key.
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
public final class NewPasswordValidationException extends Exception {
  public enum PasswordValidationReason implements Reason {
    INSECURE,
    TOO_SHORT,
    NO_LETTER,
    ONLY_LETTERS,
    UNKNOWN,
  }

  private static final String MESSAGE = "Error updating the password.";
  private static final String FIELD = "person.password";

  private final List<PasswordValidationReason> _reasons;

  private NewPasswordValidationException(final List<PasswordValidationReason> reasons) {
    super(MESSAGE);
    _reasons = reasons;
  }

  @Nonnull
  public static NewPasswordValidationException fromValidatableException(final ValidatableException e) {
    // Errors recorded under other field keys are ignored here.
    final Collection<ValidationError> validationErrors = e.getErrors().get(FIELD);
    // Each error yields exactly one reason in iteration order: passwdTooShort followed by
    // passwdNoLetter gives [TOO_SHORT, NO_LETTER].
    final List<PasswordValidationReason> reasons = validationErrors.stream().map(validationError -> {
      switch (validationError.getMessage().getKey()) {
        case "passwdInsecure":
          return PasswordValidationReason.INSECURE;
        case "passwdTooShort":
          return PasswordValidationReason.TOO_SHORT;
        case "passwdNoLetter":
          return PasswordValidationReason.NO_LETTER;
        case "passwdOnlyLetters":
          return PasswordValidationReason.ONLY_LETTERS;
        // Unrecognised keys become UNKNOWN rather than being dropped, so the list has one entry
        // per error.
        default:
          return PasswordValidationReason.UNKNOWN;
      }
    }).collect(Collectors.toList());
    return new NewPasswordValidationException(reasons);
  }

  @Nonnull
  public List<PasswordValidationReason> getReasons() {
    return _reasons;
  }

  @Nonnull
  public String getField() {
    return FIELD;
  }
}
