package de.braretix.onx.translation.business;

import de.braretix.onx.container.shared.model.TenantId;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Service for translating text.
 */
@ParametersAreNonnullByDefault
public interface TranslationService {
    /**
     * {@return true if translation is enabled for the given tenant, false otherwise}
     *
     * @param tenantId the tenant for which to check if translation is enabled
     */
    boolean isTranslationEnabled(TenantId tenantId);
}
