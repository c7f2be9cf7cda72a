/*
 * Converts a setting value of type T to and from its stored text form.
 */
package de.braretix.onx.person.business.settings;

import javax.annotation.Nonnull;

public interface SettingsConverter<T> {

	String convertToString(@Nonnull T value);

	T convertFromString(@Nonnull String dbValue);

}
