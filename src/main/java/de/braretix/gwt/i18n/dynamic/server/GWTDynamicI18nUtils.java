package de.braretix.gwt.i18n.dynamic.server;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n.DynamicI18nDictionaryName;

import javax.annotation.Nonnull;

/**
 * Server side helpers of the dynamic dictionaries.
 */
public final class GWTDynamicI18nUtils {

	private GWTDynamicI18nUtils() {
	}

	/**
	 * @return the dictionary name of the class: its {@link DynamicI18nDictionaryName}, else its simple name
	 */
	@Nonnull
	public static String getDictonaryNameFromClass(@Nonnull final Class<?> dictionary) {
		final DynamicI18nDictionaryName name = dictionary.getAnnotation(DynamicI18nDictionaryName.class);
		return name != null ? name.value() : dictionary.getSimpleName();
	}
}
