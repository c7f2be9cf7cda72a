/*
 * Manages tenant records by passing reads and upserts straight to the DAO, running deletes inside
 * the deletion service's transaction callback, and switching the current tenant through an
 * authorization check followed by a security-context login. The class holds no state besides its
 * two injected collaborators and the constant person id, so calls can come in any order.
 */
package de.braretix.onx.tenant.business.impl;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.common.deletion.DeletionService;
import de.braretix.onx.common.deletion.TransactionCallbackWithDeleteAction;
import de.braretix.onx.common.deletion.model.DeleteAction;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.StaticPermissionAction;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.security.SecurityUtils;
import de.braretix.onx.tenant.business.TenantService;
import de.braretix.onx.tenant.integration.persistence.TenantDAO;
import de.braretix.onx.tenant.integration.persistence.model.Tenant;

import java.util.List;
import java.util.Optional;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;

@Service
@ParametersAreNonnullByDefault
public class TenantServiceImpl implements TenantService {

    /**
     * Passed to the deletion service as the person id for every tenant deletion, since this method
     * takes no acting person.
     */
    private static final PersonId DELETED_PERSON_ID = new PersonId(-1L);

    private final TenantDAO _tenantDAO;
    private final DeletionService _deletionService;

    @Autowired
    public TenantServiceImpl(final TenantDAO tenantDAO, final DeletionService deletionService) {
        _tenantDAO = tenantDAO;
        _deletionService = deletionService;
    }

    @Override
    public Optional<TenantId> getOnlyTenant() {
        // Every tenant id is loaded so the count can be checked; the method does not stop after
        // the first match.
        final List<TenantId> tenants = _tenantDAO.getAllTenants();
        // Exactly one tenant yields its id. Zero tenants, or two or more (for example two ids in
        // the list), yield empty.
        if (tenants.size() != 1) {
            return Optional.empty();
        }
        return Optional.of(tenants.iterator().next());
    }

    @Override
    public Optional<Tenant> getTenantById(final TenantId tenantId) {
        return _tenantDAO.get(tenantId);
    }

    @Override
    public void deleteTenant(final TenantId tenantId) {
        // The DAO delete runs inside the callback, so it executes with the TransactionStatus and
        // DeleteAction that the deletion service supplies. The returned object is only a non-null
        // result and is not read here.
        _deletionService.deleteInTransactionWithDeleteAction(tenantId, DELETED_PERSON_ID, new TransactionCallbackWithDeleteAction<>() {
            @Override
            public Object doInTransactionWithDeleteAction(final TransactionStatus status, final DeleteAction deleteAction) {
                _tenantDAO.delete(tenantId);
                return this;
            }
        });
    }

    @Override
    public void createOrUpdateTenant(final TenantId tenantId, final String name, final String logoId, final String deeplKey) {
        // A single upsert both creates and updates the tenant, and a null logo id or DeepL key is
        // passed through unchanged.
        _tenantDAO.upsert(tenantId, name, logoId, deeplKey);
    }

    @Override
    public boolean switchToTenant(final AuthorizationContext authContext, final TenantId newTenantId) {
        // The READ check comes before the login, so the security context is only switched once the
        // check has been passed.
        authContext.check(newTenantId, StaticPermissionAction.READ);

        SecurityUtils.loginToTenant(newTenantId);
        // The tenant is read back from the security context rather than assumed. The result is
        // false when no tenant is set or when a different one is reported.
        Optional<TenantId> newTenant = SecurityUtils.getTenantId();

        return newTenant.isPresent() && newTenantId.equals(newTenant.get());
    }
}
