/*
 * SettingsConverter for String settings: values are stored and read back unchanged, null included.
 */
package de.braretix.onx.person.business.settings;

public class StringSettingConverter implements SettingsConverter<String> {

	@Override
	public String convertToString(final String value) {
		return value;
	}

	@Override
	public String convertFromString(final String dbValue) {
		return dbValue;
	}

}
