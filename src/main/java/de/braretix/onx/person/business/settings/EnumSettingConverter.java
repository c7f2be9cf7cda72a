/*
 * Stores a setting of enum type T as the constant's name and reads it back by that name.
 */
package de.braretix.onx.person.business.settings;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class EnumSettingConverter<T extends Enum<T>> implements SettingsConverter<T> {

	private final Class<T> _clazz;

	public EnumSettingConverter(final Class<T> clazz) {
		_clazz = clazz;
	}

	@Override
	public String convertToString(final T value) {
		return value.name();
	}

	@Override
	public T convertFromString(final String dbValue) {
		// Enum.valueOf is case-sensitive and throws IllegalArgumentException for a stored name
		// that no longer matches any constant.
		return Enum.valueOf(_clazz, dbValue);
	}

}
