/*
 * Maps the tenant_invitation table, which pairs tenants with invitation codes, through MyBatis
 * annotations. It offers a lookup of all rows carrying a given code, insertion of a tenant and
 * code pair, and deletion of all rows of a tenant.
 */
package de.braretix.onx.tenantinvitation.persistence;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.tenantinvitation.model.TenantInvitation;

import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.ibatis.annotations.Arg;
import org.apache.ibatis.annotations.ConstructorArgs;
import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultType;
import org.apache.ibatis.annotations.Select;

@Mapper
@ParametersAreNonnullByDefault
public interface TenantInvitationMapper
{
	/**
	 * Rows become TenantInvitation objects through a constructor taking the tenant id and then the
	 * code. The result is a set because the select can return several rows for one code.
	 */
	@ConstructorArgs( { @Arg( javaType = TenantId.class, column = "tenant_id", id = true ),
		@Arg( javaType = String.class, column = "tenant_invitation_code" ) } )
	@Select( "SELECT tenant_id, tenant_invitation_code FROM tenant_invitation WHERE tenant_invitation_code=#{tenantInvitationCode}" )
	@ResultType( TenantInvitation.class )
	@CheckForNull
	Set<TenantInvitation> getTenantInvitationCode( @Param( "tenantInvitationCode" ) String tenantInvitationCode );

	/**
	 * A conflict on the same tenant and code pair is skipped, so repeating a call changes no row
	 * and raises no error.
	 */
	@Insert( {
		"INSERT INTO tenant_invitation (tenant_id, tenant_invitation_code) VALUES( #{tenantId}, #{tenantInvitationCode} ) ",
		"ON CONFLICT(tenant_id, tenant_invitation_code) DO NOTHING"
	} )
	void upsertTenantInviteCode( @Param( "tenantId" ) TenantId tenantId, @Param( "tenantInvitationCode" ) String tenantInvitationCode );

	/**
	 * Removes every code of the tenant at once.
	 */
	@Delete( "DELETE FROM tenant_invitation WHERE tenant_id = #{tenantId}" )
	void deleteTenantInvitation( TenantId tenantId );
}
