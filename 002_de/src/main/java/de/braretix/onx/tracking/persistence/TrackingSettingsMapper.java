/*
 * MyBatis mapper that stores, loads and removes one TrackingSettings row per tenant in the
 * tracking_settings table, keyed by tenant_id. Writing is a single upsert, so callers need not
 * check first whether a row exists. Reading rebuilds the object through its constructor, and
 * deleting clears the tenant's row.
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
public interface TrackingSettingsMapper {
	
	/**
	 * The script picks its SQL by the configured _databaseId. PostgreSQL uses INSERT ... ON
	 * CONFLICT on tenant_id, which needs a unique constraint on that column, while Oracle uses
	 * MERGE against a one-row select from dual. Either way, a second call for the same tenant
	 * overwrites every column instead of adding a row.
	 */
	@Insert("<script>" + 
			"<if test=\"_databaseId == 'POSTGRES'\">" +
			" INSERT INTO tracking_settings " +
			"   (tenant_id, matomo_url, matomo_site_id, matomo_auth_token, cookie_banner_enabled) " +
			"    VALUES " +
			"    (#{tenantId}, #{settings.matomoUrl}, #{settings.matomoSiteId}, #{settings.matomoAuthToken}, #{settings.cookieBannerEnabled}) " +
			" ON CONFLICT(tenant_id) DO UPDATE " +
			" SET " +
			" matomo_url = #{settings.matomoUrl}, " +
			" matomo_site_id = #{settings.matomoSiteId}, " +
			" matomo_auth_token = #{settings.matomoAuthToken}, " +
			" cookie_banner_enabled = #{settings.cookieBannerEnabled} " +
			"</if>" +
			"<if test=\"_databaseId == 'ORACLE'\">" +
			"MERGE INTO tracking_settings dest USING (SELECT #{tenantId} as tenant_id, #{settings.matomoUrl} as matomo_url, #{settings.matomoSiteId} as matomo_site_id, #{settings.matomoAuthToken} as matomo_auth_token, #{settings.cookieBannerEnabled} as cookie_banner_enabled from dual) src "
			+ "ON (dest.tenant_id = src.tenant_id)"
			+ "WHEN MATCHED THEN "
			+ "UPDATE SET dest.matomo_url = #{settings.matomoUrl}, "
			+ "dest.matomo_site_id = #{settings.matomoSiteId}, "
			+ "dest.matomo_auth_token = #{settings.matomoAuthToken}, "
			+ "dest.cookie_banner_enabled = #{settings.cookieBannerEnabled} "
			+ "WHEN NOT MATCHED THEN "
			+ "INSERT (tenant_id, matomo_url, matomo_site_id, matomo_auth_token, cookie_banner_enabled) "
			+ "VALUES(#{tenantId}, #{settings.matomoUrl}, #{settings.matomoSiteId}, #{settings.matomoAuthToken}, #{settings.cookieBannerEnabled})"
			+ "</if>" +
			"</script>")
	void upsertSettings(@Param("tenantId") TenantId tenantId, @Param("settings") TrackingSettings settings);
	
	@CheckForNull
	@ConstructorArgs({
		@Arg(javaType=String.class, column="matomo_url"),
		@Arg(javaType=String.class, column="matomo_site_id"),
		@Arg(javaType=String.class, column="matomo_auth_token"),
		@Arg(javaType=boolean.class, column="cookie_banner_enabled")
	})
	@Select("SELECT * from tracking_settings where tenant_id=#{tenantId}")
	@ResultType(TrackingSettings.class)
	TrackingSettings findById(TenantId id);

	@Delete("DELETE FROM tracking_settings where tenant_id=#{tenantId}")
	void deleteForTenant(TenantId id);
	
}
