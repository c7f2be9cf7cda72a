/*
 * Persists one TrackingSettings row per tenant in tracking_settings through MyBatis annotations.
 * It has an upsert keyed on tenant_id, a lookup that returns null when the tenant has no row, and
 * a delete.
 */
package de.braretix.onx.tracking.persistence;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.tracking.model.TrackingSettings;

import javax.annotation.CheckForNull;

import org.apache.ibatis.annotations.Arg;
import org.apache.ibatis.annotations.ConstructorArgs;
import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultType;
import org.apache.ibatis.annotations.Select;

@Mapper
public interface TrackingSettingsMapper
{
	/**
	 * The settings placeholders resolve through the TrackingSettings getters, and the boolean
	 * resolves through isCookieBannerEnabled. A second call for the same tenant overwrites all
	 * three columns, nulls included.
	 */
	@Insert(
		" INSERT INTO tracking_settings (tenant_id, matomo_url, matomo_site_id, cookie_banner_enabled) " +
		" VALUES " +
		" (#{tenantId}, #{settings.matomoUrl}, #{settings.matomoSiteId}, #{settings.cookieBannerEnabled}) " +
		" ON CONFLICT(tenant_id)" +
		" DO UPDATE " +
		" SET " +
		" matomo_url = #{settings.matomoUrl}, " +
		" matomo_site_id = #{settings.matomoSiteId}, " +
		" cookie_banner_enabled = #{settings.cookieBannerEnabled} "
	)
	void upsertSettings( @Param( "tenantId" ) final TenantId tenantId, @Param( "settings" ) final TrackingSettings settings );

	@CheckForNull
	@ConstructorArgs( {
		// The arguments must follow the constructor's order of URL, site id and flag. SELECT *
		// also returns tenant_id, which no argument uses.
		@Arg( javaType = String.class, column = "matomo_url" ),
		@Arg( javaType = String.class, column = "matomo_site_id" ),
		@Arg( javaType = boolean.class, column = "cookie_banner_enabled" ) } )
	@Select( "SELECT * from tracking_settings where tenant_id=#{tenantId}" )
	@ResultType( TrackingSettings.class )
	TrackingSettings findById( TenantId tenantId );

	@Delete( "DELETE FROM tracking_settings where tenant_id=#{tenantId}" )
	void deleteForTenant( TenantId tenantId );
}
