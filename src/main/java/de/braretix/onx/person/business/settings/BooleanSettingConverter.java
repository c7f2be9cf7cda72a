/*
 * Stores Boolean settings as the text true or false.
 */
package de.braretix.onx.person.business.settings;

public class BooleanSettingConverter implements SettingsConverter<Boolean> {

	@Override
	public String convertToString(final Boolean value) {
		return value.toString();
	}

	@Override
	public Boolean convertFromString(final String dbValue) {
		// Only the exact lowercase text true gives true; TRUE or yes give false.
		return dbValue == null ? null : "true".equals(dbValue);
	}

}
