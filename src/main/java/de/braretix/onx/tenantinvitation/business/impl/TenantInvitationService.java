/*
 * Resolves tenant invitation codes to invitations and maintains the codes stored for a tenant. A
 * lookup takes the DAO's rows for a code, keeps an exact string match and throws
 * PermissionDeniedException when nothing matches. The request-aware variant then compares the
 * request's subdomain with the one the tenant service reports for the invitation's tenant. Writes
 * go straight to the DAO, and setTenantInvitationCode chooses between deleting and inserting.
 */
package de.braretix.onx.tenantinvitation.business.impl;

import com.ellebex.toro.common.shared.model.PermissionDeniedException;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.tenant.business.TenantService;
import de.braretix.onx.tenantinvitation.model.TenantInvitation;
import de.braretix.onx.tenantinvitation.persistence.TenantInvitationDao;
import de.braretix.onx.tenantsubdomain.TenantSubdomainService;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import org.springframework.stereotype.Service;

@Service
public class TenantInvitationService
{
	private final TenantInvitationDao _tenantInvitationDAO;
	private final TenantSubdomainService _tenantSubdomainService;
	private final TenantService _tenantService;

	public TenantInvitationService( final TenantInvitationDao tenantInvitationDAO,
			final TenantSubdomainService tenantSubdomainService, final TenantService tenantService )
	{
		this._tenantInvitationDAO = tenantInvitationDAO;
		this._tenantSubdomainService = tenantSubdomainService;
		this._tenantService = tenantService;
	}

	/**
	 * As {@link #checkTenantInvitationCode(String)}; a request to a tenant subdomain must also come
	 * to the subdomain of the invitation's tenant.
	 */
	public TenantInvitation checkTenantInvitationCode( final String tenantInvitationCode, final HttpServletRequest request )
	{
		// An unknown code fails here, before any subdomain is looked up.
		final TenantInvitation tenantInvitation = checkTenantInvitationCode( tenantInvitationCode );
		// Requests without a subdomain pass. A request with one must use the tenant's own
		// subdomain, so tenant B's invitation used on tenant A's subdomain is refused.
		if ( _tenantSubdomainService.containsAnySubdomain( request ) && !_tenantSubdomainService.containsSubdomain( request,
				_tenantService.getSubdomain( tenantInvitation.getTenantId() ) ) )
		{
			throw new PermissionDeniedException();
		}
		return tenantInvitation;
	}

	public TenantInvitation checkTenantInvitationCode( final String tenantInvitationCode )
	{
		return this.getOptionalTenantInvitation( tenantInvitationCode ).orElseThrow( PermissionDeniedException::new );
	}

	private Optional<TenantInvitation> getOptionalTenantInvitation( final String tenantInvitationCode )
	{
		Set<TenantInvitation> tenantInvitationCodes = this._tenantInvitationDAO.getTenantInvitationCode( tenantInvitationCode );
		// Only rows whose code equals the argument exactly are kept. If several tenants share the
		// code, the result is whichever row the set's stream yields first.
		return tenantInvitationCodes.stream().filter( tenantInvite -> tenantInvite.getTenantInvitationCode().equals( tenantInvitationCode ) ).findFirst();
	}

	/**
	 * A null code removes every invitation row of the tenant. Any other code is added, and the
	 * tenant's earlier codes stay in place.
	 */
	public void setTenantInvitationCode( final @Nullable String invitationCode, final TenantId tenantId )
	{
		if ( invitationCode == null )
		{
			this.deleteTenantInvitation( tenantId );
		}
		else
		{
			this.upsertTenantInvitationCode( tenantId, invitationCode );
		}
	}

	public void upsertTenantInvitationCode( final TenantId tenantId, final String tenantInvitationCode )
	{
		this._tenantInvitationDAO.upsertTenantInvitation( tenantId, tenantInvitationCode );
	}

	public void deleteTenantInvitation( final TenantId tenantId )
	{
		this._tenantInvitationDAO.deleteTenantInvitation( tenantId );
	}
}
