/*
 * Immutable value object holding one tenant's Matomo tracking configuration: the server URL, the
 * site id, the auth token, and whether the cookie banner is shown. All four values are set once in
 * the constructor and exposed through getters, and the three strings may be null.
 */
package de.braretix.onx.tracking.model;

import de.braretix.onx.container.shared.model.AbstractImmutableEqualsObject;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class TrackingSettings extends AbstractImmutableEqualsObject {
	
	private final String _matomoUrl;
	private final String _matomoSiteId;
	private final String _matomoAuthToken;
	private final boolean _cookieBannerEnabled;
	
	public TrackingSettings(@Nullable String matomoUrl, @Nullable String matomoSiteId, @Nullable String authToken, boolean cookieBannerEnabled) {
		// Hands all four values to the superclass constructor, but in the order URL, token, site
		// id, flag, which differs from the field order.
		super(matomoUrl, authToken, matomoSiteId, cookieBannerEnabled);
		_matomoUrl = matomoUrl;
		_matomoSiteId = matomoSiteId;
		_matomoAuthToken = authToken;
		_cookieBannerEnabled = cookieBannerEnabled;
	}
	
	@CheckForNull
	public String getMatomoUrl() {
		return _matomoUrl;
	}

	@CheckForNull
	public String getMatomoSiteId() {
		return _matomoSiteId;
	}
	
	@CheckForNull
	public String getMatomoAuthToken() {
		return _matomoAuthToken;
	}
	
	public boolean isCookieBannerEnabled() {
		return _cookieBannerEnabled;
	}

	@Override
	public String toString() {
		return "TrackingSettings{" +
				"_matomoUrl='" + _matomoUrl + '\'' +
				", _matomoSiteId='" + _matomoSiteId + '\'' +
				", _matomoAuthToken='" + _matomoAuthToken + '\'' +
				", _cookieBannerEnabled=" + _cookieBannerEnabled +
				'}';
	}
}
