/*
 * Reads and writes a tenant's theme as rows of attribute name and value in the tenant_theme table
 * through MyBatis annotations. One query returns every row of a tenant, and one statement sets a
 * single attribute, either inserting it or overwriting its value.
 */
package de.braretix.onx.tenantdesign.persistence;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.tenantdesign.model.TenantThemeAttribute;

import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.ibatis.annotations.Arg;
import org.apache.ibatis.annotations.ConstructorArgs;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultType;
import org.apache.ibatis.annotations.Select;

@Mapper
@ParametersAreNonnullByDefault
public interface TenantThemeMapper
{
	/**
	 * Each row is built through a constructor taking the tenant id, the attribute name and the
	 * value, in that order, so changing the column or argument order breaks the mapping.
	 */
	@ConstructorArgs( { @Arg( javaType = TenantId.class, column = "tenant_id", id = true ),
		@Arg( javaType = String.class, column = "theme_attribute" ),
		@Arg( javaType = String.class, column = "theme_value" ) } )
	@Select( "SELECT tenant_id, theme_attribute, theme_value FROM tenant_theme WHERE tenant_id=#{tenantId}" )
	@ResultType( TenantThemeAttribute.class )
	List<TenantThemeAttribute> getTenantThemeAttributes( @Param( "tenantId" ) TenantId tenantId );

	/**
	 * The conflict target needs a unique constraint over (tenant_id, theme_attribute). A second
	 * call with the same pair replaces theme_value, so a tenant keeps one value per attribute.
	 */
	@Insert( { "INSERT INTO tenant_theme (tenant_id, theme_attribute, theme_value) VALUES( #{tenantId}, #{themeAttribute}, #{themeValue} ) ",
		"ON CONFLICT(tenant_id, theme_attribute) DO UPDATE SET theme_value = #{themeValue}" } )
	void upsertTenantThemeAttribute( @Param( "tenantId" ) TenantId tenantId, @Param( "themeAttribute" ) String themeAttribute, @Param( "themeValue" ) String themeValue );
}
