/*
 * Immutable block of seven boolean flags and four strings that the constructor takes in one fixed
 * order and the getters return unchanged. No method changes or checks a value, so what callers
 * read is exactly what the creator passed in.
 */
package de.braretix.connect.api.mobileapps.model;

import org.jspecify.annotations.Nullable;

public class MobileAppsSettings {
	private final boolean _deviceLockRequired;
	private final boolean _cookieBannerEnabled;
	private final @Nullable String _matomoBaseUrl;
	private final @Nullable String _matomoSiteId;
	private final boolean _changeEmailEnabled;
	private final boolean _changePasswordEnabled;
	private final boolean _deleteAccountEnabled;
	private final boolean _backendTranslationEnabled;
	/**
	 * Not marked nullable like the two fields above, but the constructor stores whatever it is
	 * given without a check.
	 */
	private final String _platformVersion;
	private final String _termsPath;
	private final boolean _mobileEditWikiArticleEnabled;

	/**
	 * Eleven positional arguments, most of them booleans, so swapping two flags at a call site
	 * still compiles and silently changes behaviour; match arguments by name when editing a
	 * caller. The last flag comes after the two plain strings rather than with the other booleans.
	 */
	public MobileAppsSettings(final boolean deviceLockRequired,
			final boolean cookieBannerEnabled,
			final @Nullable String matomoBaseUrl,
			final @Nullable String matomoSiteId,
			final boolean changeEmailEnabled,
			final boolean changePasswordEnabled,
			final boolean deleteAccountEnabled,
			final boolean backendTranslationEnabled,
			final String platformVersion,
			final String termsPath,
			final boolean mobileEditWikiArticleEnabled) {
		_deviceLockRequired = deviceLockRequired;
		_cookieBannerEnabled = cookieBannerEnabled;
		_matomoBaseUrl = matomoBaseUrl;
		_matomoSiteId = matomoSiteId;
		_changeEmailEnabled = changeEmailEnabled;
		_changePasswordEnabled = changePasswordEnabled;
		_deleteAccountEnabled = deleteAccountEnabled;
		_backendTranslationEnabled = backendTranslationEnabled;
		_platformVersion = platformVersion;
		_termsPath = termsPath;
		_mobileEditWikiArticleEnabled = mobileEditWikiArticleEnabled;
	}

	public boolean isDeviceLockRequired() {
		return _deviceLockRequired;
	}

	public boolean isCookieBannerEnabled() {
		return _cookieBannerEnabled;
	}

	public @Nullable String getMatomoBaseUrl() {
		return _matomoBaseUrl;
	}

	public @Nullable String getMatomoSiteId() {
		return _matomoSiteId;
	}

	public boolean isChangeEmailEnabled() {
		return _changeEmailEnabled;
	}

	public boolean isChangePasswordEnabled() {
		return _changePasswordEnabled;
	}

	public boolean isDeleteAccountEnabled() {
		return _deleteAccountEnabled;
	}

	public boolean isBackendTranslationEnabled() {
		return _backendTranslationEnabled;
	}

	public boolean isMobileEditWikiArticleEnabled() {
		return _mobileEditWikiArticleEnabled;
	}

	public String getPlatformVersion() {
		return _platformVersion;
	}

	public String getTermsPath() {
		return _termsPath;
	}
}
