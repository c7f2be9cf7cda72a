/*
 * Supplies each caller with the tracking settings of its tenant, falling back to one shared
 * default instance. It also stores or clears a tenant's settings through the mapper.
 */
package de.braretix.onx.tracking;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.tracking.model.TrackingSettings;
import de.braretix.onx.tracking.persistence.TrackingSettingsMapper;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.springframework.stereotype.Service;

@Service
public class TrackingService
{
	/**
	 * The defaults have no tracking URL or site id and the cookie banner disabled, and they are
	 * returned whenever nothing tenant-specific applies.
	 */
	public static final TrackingSettings DEFAULT_SETTINGS = new TrackingSettings( null, null, false );

	private final TrackingSettingsMapper _trackingSettingsMapper;

	public TrackingService( final TrackingSettingsMapper trackingSettingsMapper )
	{
		_trackingSettingsMapper = trackingSettingsMapper;
	}

	@Nonnull
	public TrackingSettings getTrackingSettings( AuthorizationContext authCtx )
	{
		// System administrators always get the defaults, even when a tenant id is present.
		if ( authCtx.may( StaticAction.ADMIN_SYSTEM_ADMINISTRATION ) )
		{
			return DEFAULT_SETTINGS;
		}
		return authCtx.getOptionalTenantId()
			.map( tenantId -> {
				final var settings = _trackingSettingsMapper.findById( tenantId );
				return settings == null? DEFAULT_SETTINGS : settings;
			} )
			.orElse( DEFAULT_SETTINGS );

	}

	/**
	 * Writes without consulting any AuthorizationContext. A null value deletes the tenant's row,
	 * so later reads fall back to the defaults.
	 */
	public void setTrackingSettingsUnauthorized( TenantId tenantId, @Nullable TrackingSettings trackingSettings )
	{
		if( trackingSettings == null )
		{
			_trackingSettingsMapper.deleteForTenant( tenantId );
		}
		else
		{
			_trackingSettingsMapper.upsertSettings( tenantId, trackingSettings );
		}
	}
}
