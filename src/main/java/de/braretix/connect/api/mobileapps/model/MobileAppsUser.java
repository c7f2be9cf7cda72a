/*
 * Holds one mobile-app user's profile data as an immutable value: the constructor stores each
 * argument in a final field and the getters return those fields unchanged, with no shared state
 * and no required call order.
 */
package de.braretix.connect.api.mobileapps.model;

import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.translation.model.TranslationLanguage;
import de.braretix.profile.api.model.Birthday;

import org.jspecify.annotations.Nullable;

/**
 * Email, birthday and preferred translation language may be null. The other fields are not
 * declared nullable.
 */
public class MobileAppsUser {

	/**
	 * Every field is assigned exactly once in the constructor, so an instance never changes after
	 * construction.
	 */
	private final ProfileId _profileId;
	private final String _name;
	private final String _firstName;
	private final String _lastName;
	private final @Nullable String _email;
	private final String _imageId;
	private final @Nullable Birthday _birthday;
	/**
	 * A primitive boolean, so unlike the nullable fields it always carries a value, defaulting to
	 * nothing.
	 */
	private final boolean _termsAcceptanceRequired;
	private final @Nullable TranslationLanguage _preferredTranslationLanguage;

	/**
	 * Name, first name and last name are consecutive Strings, so a swapped argument compiles
	 * without complaint.
	 */
	public MobileAppsUser(final ProfileId profileId,
							final String name,
							final String firstName,
							final String lastName,
							@Nullable final String email,
							final String imageId,
							final @Nullable Birthday birthday,
							final boolean termsAcceptanceRequired,
							final @Nullable TranslationLanguage preferredTranslationLanguage) {
		// Arguments are assigned directly with no null, blank or format check, so a null passed
		// for a non-nullable field is stored and later returned as is.
		_profileId = profileId;
		_name = name;
		_firstName = firstName;
		_lastName = lastName;
		_email = email;
		_imageId = imageId;
		_birthday = birthday;
		_termsAcceptanceRequired = termsAcceptanceRequired;
		_preferredTranslationLanguage = preferredTranslationLanguage;
	}

	public ProfileId getProfileId() {
		return _profileId;
	}

	public String getName() {
		return _name;
	}

	public String getFirstName() {
		return _firstName;
	}

	public String getLastName() {
		return _lastName;
	}

	/**
	 * Callers must null-check the result before use.
	 */
	public @Nullable String getEmail() {
		return _email;
	}

	public String getImageId() {
		return _imageId;
	}

	public @Nullable Birthday getBirthday() {
		return _birthday;
	}

	public boolean isTermsAcceptanceRequired() {
		return _termsAcceptanceRequired;
	}

	public @Nullable TranslationLanguage getPreferredTranslationLanguage() {
		return _preferredTranslationLanguage;
	}
}
