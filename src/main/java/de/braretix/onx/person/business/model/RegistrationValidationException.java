/*
 * Checked exception that reports failed registration validation as a multimap from a string key to
 * any number of string errors, so a caller can group the errors per key.
 */
package de.braretix.onx.person.business.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableListMultimap;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class RegistrationValidationException extends Exception {
	private static final long serialVersionUID = 1L;
	private final ImmutableListMultimap<String, String> _errors;

	public RegistrationValidationException(final ImmutableListMultimap<String, String> errors) {
		_errors = errors;
	}

	@Nonnull
	public ImmutableListMultimap<String, String> getErrors() {
		return _errors;
	}

	@Override
	public String getMessage() {
		// Builds the text with Guava's toStringHelper, which gives the form
		// RegistrationValidationException{errors: =...}.
		return MoreObjects.toStringHelper(RegistrationValidationException.class).add("errors: ", _errors).toString();
	}
}
