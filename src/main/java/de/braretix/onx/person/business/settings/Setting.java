/*
 * Defines the typed person settings, each pairing a database key with a converter between its
 * value and stored text. The SETTINGS registry lists the settings, and KEYS derives their key
 * strings from it. convertFromDB and convertToDB pass null through and hand only non-null values
 * to the converter.
 */
package de.braretix.onx.person.business.settings;

import com.google.common.base.Function;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.translation.model.TranslationLanguage;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

public final class Setting<T> {

	public static final Setting<String> LAST_USED_APP = new Setting<String>("LAST_USED_APP",
			new StringSettingConverter());
	public static final Setting<TranslationLanguage> BACKEND_TRANSLATION_LANGUAGE = new Setting<TranslationLanguage>(
			"BACKEND_TRANSLATION_LANGUAGE", new EnumSettingConverter<TranslationLanguage>(TranslationLanguage.class));

	public static final Function<Setting<?>, String> TO_DB_KEY = new NullPermeableFunction<Setting<?>, String>() {

		@Override
		protected String applySafe(final Setting<?> setting) {
			return setting.getDBKey();
		}
	};
	/**
	 * A new setting constant must also be added here, or it will be missing from KEYS.
	 */
	public static final ImmutableSet<Setting<? extends Serializable>> SETTINGS = ImmutableSet
			.<Setting<? extends Serializable>> builder()
			.add(Setting.LAST_USED_APP)
			.add(Setting.BACKEND_TRANSLATION_LANGUAGE)
			.build();
	/**
	 * Static fields initialize in textual order, so this must stay below SETTINGS and TO_DB_KEY,
	 * which would otherwise still be null here. The notNull filter drops any null key, which
	 * leaves LAST_USED_APP and BACKEND_TRANSLATION_LANGUAGE.
	 */
	public static final ImmutableSet<String> KEYS = FluentIterable.from(SETTINGS).
			transform(TO_DB_KEY).
			filter(Predicates.notNull()).
			toSet();

	private final SettingsConverter<T> _converter;
	private final String _dbSettingType;

	/**
	 * Private, so the constants above are the only instances.
	 */
	private Setting(final String dbSettingType, final SettingsConverter<T> converter) {
		super();
		_dbSettingType = dbSettingType;
		_converter = converter;
	}

	public String getDBKey() {
		return _dbSettingType;
	}

	public T convertFromDB(final String s) {
		if (s == null) {
			return null;
		} else {
			return _converter.convertFromString(s);
		}
	}

	@CheckForNull
	public String convertToDB(@Nullable final T t) {
		if (t == null) {
			return null;
		} else {
			return _converter.convertToString(t);
		}
	}

}
