/*
 * Links one tenant to an invitation code as an immutable pair; TenantInvitationService matches
 * stored rows against a given code through getTenantInvitationCode.
 */
package de.braretix.onx.tenantinvitation.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.TenantId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * An invitation code by which persons register for a tenant.
 */
@ParametersAreNonnullByDefault
public class TenantInvitation
{
	private final TenantId _tenantId;
	private final String _tenantInvitationCode;

	public TenantInvitation( final TenantId tenantId, final String tenantInvitationCode )
	{
		_tenantId = tenantId;
		_tenantInvitationCode = tenantInvitationCode;
	}

	@Nonnull
	public TenantId getTenantId()
	{
		return _tenantId;
	}

	@Nonnull
	public String getTenantInvitationCode()
	{
		return _tenantInvitationCode;
	}

	@Override
	public String toString()
	{
		// Leaves the code out and shows only the tenant id, so logging an invitation does not
		// write the code itself.
		return MoreObjects.toStringHelper( this ).add( "tenantId", _tenantId ).toString();
	}
}
