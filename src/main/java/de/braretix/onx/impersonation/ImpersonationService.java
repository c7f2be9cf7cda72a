package de.braretix.onx.impersonation;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Allows impersonating a user.
 */
@ParametersAreNonnullByDefault
public interface ImpersonationService {

    /**
     * Impersonates the specified user
     *
     * @param authCtx  authorization context of the acting user
     * @param personId id of the person to be impersonated
     * @return jwt token being returned as the response
     */
    @Nonnull
    String becomeUser(AuthorizationCheckContext authCtx, PersonId personId);
}
