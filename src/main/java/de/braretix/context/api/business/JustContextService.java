package de.braretix.context.api.business;

import de.braretix.context.api.model.JustContext;
import de.braretix.onx.authorization.business.AuthorizationContext;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Provides the context of the current user for the clients.
 */
@ParametersAreNonnullByDefault
public interface JustContextService {

  @Nonnull
  JustContext getContext(AuthorizationContext authContext);
}
