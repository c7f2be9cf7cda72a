/*
 * Turns a ValidatableException into an email-specific exception by reading only the errors
 * recorded under the person.new.email field and mapping each error's message key to an
 * EmailValidationReason. The constructor is private, so instances come only from
 * fromValidatableException. Keys it does not recognise become UNKNOWN instead of being dropped, so
 * the list holds one reason per error, in the order the collection yields them.
 */
package de.braretix.onx.common.shared.model;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Exception describing the reasons for invalid new email addresses
 *
 */
@ParametersAreNonnullByDefault
public final class NewEmailValidationException extends Exception {

	private static final String MESSAGE = "Error updating the email address.";

	private static final String FIELD = "person.new.email";

	private final List<EmailValidationReason> _reasons;

	private NewEmailValidationException(final List<EmailValidationReason> reasons) {
		super(MESSAGE);
		_reasons = reasons;
	}

	@Nonnull
	public static NewEmailValidationException fromValidatableException(final ValidatableException e) {
		// Errors recorded under any other field are ignored here.
		final Collection<ValidationError> validationErrors = e.getErrors().get(FIELD);

		final List<EmailValidationReason> reasons = validationErrors
			.stream()
			.map(validationError -> {
				// Example: errors with keys duplicateEmail and then an unlisted key yield
				// [DUPLICATE, UNKNOWN].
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
					default:
						return EmailValidationReason.UNKNOWN;
				}
			})
			.collect(Collectors.toList());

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

	/**
	 * UNKNOWN absorbs every key not matched in the switch, so an unrecognised key does not fail
	 * the conversion.
	 */
	public enum EmailValidationReason implements Reason{
		NOT_AN_EMAIL,
		DUPLICATE,
		TOO_LONG,
		MAY_NOT_EDIT,
		NOT_MATCHING_PATTERN,
		UNKNOWN;
	}
}
