/*
 * Serves tenant lookups, upserts, deletion and tenant switching, passing storage to TenantDAO and
 * deletion bookkeeping to DeletionService. Reads go straight to the DAO. Deletion runs the DAO
 * delete inside a transaction opened by the deletion service and hands an after-commit callback
 * back to the caller. Switching checks the permission, changes the security context, then reads
 * the context again to confirm the change.
 */
package de.braretix.onx.tenant.business.impl;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.common.deletion.DeletionService;
import de.braretix.onx.common.deletion.TransactionCallbackWithDeleteAction;
import de.braretix.onx.common.deletion.model.DeleteAction;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.StaticPermissionAction;
import de.braretix.onx.common.shared.server.AfterCommitCallback;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.security.SecurityUtils;
import de.braretix.onx.tenant.business.TenantService;
import de.braretix.onx.tenant.integration.persistence.TenantDAO;
import de.braretix.onx.tenant.integration.persistence.model.Tenant;

import java.util.List;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;

@Service
@ParametersAreNonnullByDefault
public class TenantServiceImpl implements TenantService
{
    /**
     * Fixed person id handed to the deletion service for every tenant deletion; no caller-supplied
     * person is involved.
     */
    private static final PersonId DELETED_PERSON_ID = new PersonId(-1L);

    private final TenantDAO _tenantDAO;

    private final DeletionService _deletionService;

    @Autowired
    public TenantServiceImpl( final TenantDAO tenantDAO, final DeletionService deletionService )
    {
        _tenantDAO = tenantDAO;
        _deletionService = deletionService;
    }

    @Override
    public Optional<TenantId> getOnlyTenant( )
    {
        final List<TenantId> tenants = _tenantDAO.getAllTenants( );
        // Answers only when exactly one tenant exists. A list [a] gives Optional.of(a), while an
        // empty list and [a, b] both give empty.
        if ( tenants.size( ) != 1 )
        {
            return Optional.empty( );
        }
        return Optional.of( tenants.iterator( ).next( ) );
    }

    @Nonnull
    @Override
    public List<TenantId> getAllTenants( )
    {
        return _tenantDAO.getAllTenants( );
    }

    @Override
    public Optional<Tenant> getTenantById( final TenantId tenantId )
    {
        return _tenantDAO.get( tenantId );
    }

    @Override
    public AfterCommitCallback<Object> deleteTenant( final TenantId tenantId )
    {
        // The DAO delete runs inside the transaction that the deletion service starts. The caller
        // must run the returned callback once that transaction has committed.
        return _deletionService.deleteInTransactionWithDeleteActionAndReturnCallback( tenantId, DELETED_PERSON_ID, new TransactionCallbackWithDeleteAction<Object>( )
        {
            @Override
            public Object doInTransactionWithDeleteAction( final TransactionStatus status, final DeleteAction deleteAction )
            {
                _tenantDAO.delete( tenantId );
                return this;
            }
        } );
    }

    @Override
    public void createOrUpdateTenant( final TenantId tenantId, final String name, final String logoId, final String deeplKey )
    {
        _tenantDAO.upsert( tenantId, name, logoId, deeplKey );
    }

    @Override
    public String getSubdomain( final TenantId tenantId )
    {
        // The tenant's name doubles as its subdomain, matching getTenantBySubdomain's lookup by
        // name. An unknown tenant gives null rather than an empty Optional.
        return _tenantDAO.get( tenantId ).map( Tenant::getName ).orElse( null );
    }

    @Override
    public Optional<Tenant> getTenantBySubdomain( final String subdomain )
    {
        return _tenantDAO.getByName( subdomain );
    }

    @Override
    public boolean switchToTenant( final AuthorizationContext authContext, final TenantId newTenantId )
    {
        // The permission check comes before login, so the security context is switched only after
        // authContext.check has returned.
        authContext.check( newTenantId, StaticPermissionAction.READ );
        SecurityUtils.loginToTenant( newTenantId );

        // verify changed authentication
        final Optional<TenantId> currentTenantId = SecurityUtils.getTenantId();
        // True only when the security context now reports the requested tenant; an absent or
        // different tenant id gives false.
        return currentTenantId.isPresent( ) && newTenantId.equals( currentTenantId.get( ) );
    }
}
