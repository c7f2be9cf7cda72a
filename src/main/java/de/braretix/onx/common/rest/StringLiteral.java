/*
 * Immutable holder for a string; getValue and toString both return the held text unchanged.
 */
package de.braretix.onx.common.rest;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class StringLiteral {
	
	private final String _value;

	public StringLiteral(final String value) {
		_value = value;
	}

	@Nonnull
	public String getValue() {
		return _value;
	}

	@Override
	public String toString() {
		return _value;
	}
	
	/**
	 * Maps null to null instead of wrapping it.
	 */
	@CheckForNull
	public static StringLiteral fromString(@Nullable final String s) {
		return s != null ? new StringLiteral(s) : null;
	}

}
