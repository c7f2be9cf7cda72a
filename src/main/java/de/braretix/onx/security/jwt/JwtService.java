package de.braretix.onx.security.jwt;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Makes the encrypted login JWTs.
 */
@ParametersAreNonnullByDefault
public interface JwtService {

    /**
     * @param lifetime in minutes
     */
    @Nonnull
    String createLoginJWT(PersonId personId, @Nullable TenantId tenantId, int lifetime) throws JwtConfigurationException;
}
