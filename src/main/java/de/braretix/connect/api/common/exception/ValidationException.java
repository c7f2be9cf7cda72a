/*
 * Checked exception carrying validation errors as an immutable map from a key to a set of
 * messages.
 */
package de.braretix.connect.api.common.exception;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

public class ValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	private final ImmutableMap<String, ImmutableSet<String>> _errors;

	public ValidationException() {
		// The no-argument form supplies an empty map, so getErrors returns an empty map rather
		// than null.
		this(ImmutableMap.<String, ImmutableSet<String>>of());
	}

	public ValidationException(final ImmutableMap<String, ImmutableSet<String>> errors) {
		_errors = errors;
	}
	
	public ImmutableMap<String, ImmutableSet<String>> getErrors() {
		return _errors;
	}

}
