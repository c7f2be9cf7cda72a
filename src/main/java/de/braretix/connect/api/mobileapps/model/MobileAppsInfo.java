/*
 * Immutable pair of a user and its settings, so both can be passed on as one object; the
 * constructor does not check either for null.
 */
package de.braretix.connect.api.mobileapps.model;

public class MobileAppsInfo {

	private final MobileAppsUser _user;
	private final MobileAppsSettings _settings;

	public MobileAppsInfo(final MobileAppsUser user, final MobileAppsSettings settings) {
		_user = user;
		_settings = settings;
	}

	public MobileAppsUser getUser() {
		return _user;
	}

	public MobileAppsSettings getSettings() {
		return _settings;
	}
}
