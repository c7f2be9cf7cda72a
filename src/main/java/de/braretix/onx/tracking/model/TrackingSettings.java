/*
 * Immutable holder of a tenant's tracking configuration: a tracking server URL and site id, both
 * nullable, and whether the cookie banner is on. The values are fixed at construction and are also
 * handed to the superclass.
 */
package de.braretix.onx.tracking.model;

import de.braretix.onx.container.shared.model.AbstractImmutableEqualsObject;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class TrackingSettings extends AbstractImmutableEqualsObject
{
	private final String _matomoUrl;
	private final String _matomoSiteId;
	private final boolean _cookieBannerEnabled;

	public TrackingSettings( @Nullable final String matomoUrl, @Nullable final String matomoSiteId, final boolean cookieBannerEnabled )
	{
		// The superclass receives every field's value, in field order.
		super( matomoUrl, matomoSiteId, cookieBannerEnabled );
		_matomoUrl = matomoUrl;
		_matomoSiteId = matomoSiteId;
		_cookieBannerEnabled = cookieBannerEnabled;
	}

	@CheckForNull
	public String getMatomoUrl()
	{
		return _matomoUrl;
	}

	@CheckForNull
	public String getMatomoSiteId()
	{
		return _matomoSiteId;
	}

	public boolean isCookieBannerEnabled()
	{
		return _cookieBannerEnabled;
	}

	@Override
	public String toString()
	{
		// Null values print as the text null inside the quotes.
		return "TrackingSettings{" +
			"_matomoUrl='" + _matomoUrl + '\'' +
			", _matomoSiteId='" + _matomoSiteId + '\'' +
			", _cookieBannerEnabled=" + _cookieBannerEnabled +
			'}';
	}
}
