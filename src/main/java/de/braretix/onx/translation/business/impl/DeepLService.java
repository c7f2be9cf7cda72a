/*
 * Decides whether translation is available for a tenant by loading the tenant through
 * TenantService and checking the key returned by getDeeplKey. An unknown tenant id raises
 * NoSuchElementException instead of returning false.
 */
package de.braretix.onx.translation.business.impl;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.tenant.business.TenantService;
import de.braretix.onx.translation.business.TranslationService;

import java.util.NoSuchElementException;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class DeepLService implements TranslationService {
    @Autowired
    private TenantService _tenantService;

    /**
     * @inheritDoc
     */
    @Override
    public boolean isTranslationEnabled(final TenantId tenantId) {
        final var deeplKey = _tenantService.getTenantById(tenantId)
                .orElseThrow(() -> new NoSuchElementException("TenantId " + tenantId + " not found"))
                .getDeeplKey();
        // A null key, an empty string or a whitespace-only string all count as disabled.
        return deeplKey != null && !deeplKey.isBlank();
    }
}
