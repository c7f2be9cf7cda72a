/*
 * Turns a ValidatableException into a password-specific exception by reading only the errors under
 * the person.password field and mapping each message key to a PasswordValidationReason. Instances
 * come only from fromValidatableException, because the constructor is private. Any unrecognised
 * key maps to UNKNOWN, so each error produces exactly one reason, in the collection's order.
 */
package de.braretix.onx.common.shared.model;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Exception describing the reasons for invalid new passwords
 *
 */
@ParametersAreNonnullByDefault
public final class NewPasswordValidationException extends Exception {

	private static final String MESSAGE = "Error updating the password.";

	private static final String FIELD = "person.password";

	private final List<PasswordValidationReason> _reasons;

	private NewPasswordValidationException(final List<PasswordValidationReason> reasons) {
		super(MESSAGE);
		_reasons = reasons;
	}

	@Nonnull
	public static NewPasswordValidationException fromValidatableException(final ValidatableException e) {
		// Errors recorded under any other field are not looked at.
		final Collection<ValidationError> validationErrors = e.getErrors().get(FIELD);

		final List<PasswordValidationReason> reasons = validationErrors
			.stream()
			.map(validationError -> {
				// Example: keys passwdTooShort and then passwdNoLetter give [TOO_SHORT,
				// NO_LETTER].
				switch (validationError.getMessage().getKey()) {
					case "passwdInsecure":
						return PasswordValidationReason.INSECURE;
					case "passwdTooShort":
						return PasswordValidationReason.TOO_SHORT;
					case "passwdNoLetter":
						return PasswordValidationReason.NO_LETTER;
					case "passwdOnlyLetters":
						return PasswordValidationReason.ONLY_LETTERS;
					default:
						return PasswordValidationReason.UNKNOWN;
				}
			})
			.collect(Collectors.toList());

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

	/**
	 * UNKNOWN covers every key the switch does not list, so an unrecognised key does not fail the
	 * conversion.
	 */
	public enum PasswordValidationReason implements Reason {
		INSECURE,
		TOO_SHORT,
		NO_LETTER,
		ONLY_LETTERS,
		UNKNOWN;
	}
}
