/*
 * Wraps the invitation mapper for the service layer, forwarding each call unchanged to the mapper
 * method with the matching purpose. It adds no checks, caching or conversion of its own.
 */
package de.braretix.onx.tenantinvitation.persistence;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.tenantinvitation.model.TenantInvitation;

import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.stereotype.Repository;

@Repository
@ParametersAreNonnullByDefault
public class TenantInvitationDao
{
	private final TenantInvitationMapper _mapper;

	public TenantInvitationDao( final TenantInvitationMapper mapper )
	{
		this._mapper = mapper;
	}

	public Set<TenantInvitation> getTenantInvitationCode( final String tenantInvitationCode )
	{
		return this._mapper.getTenantInvitationCode( tenantInvitationCode );
	}

	public void upsertTenantInvitation( final TenantId tenantId, final String tenantInvitationCode )
	{
		// The mapper only inserts, and an identical existing tenant and code pair is left as it
		// is.
		this._mapper.upsertTenantInviteCode( tenantId, tenantInvitationCode );
	}

	public void deleteTenantInvitation( final TenantId tenantId )
	{
		this._mapper.deleteTenantInvitation( tenantId );
	}
}
