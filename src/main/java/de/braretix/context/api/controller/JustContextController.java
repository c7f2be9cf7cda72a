/*
 * Serves the current user's context at GET /context/api/v1/context. It hands the
 * AuthorizationContext resolved for the @AuthorizedContext parameter to JustContextService and
 * returns the JustContext that the service builds.
 */
package de.braretix.context.api.controller;

import de.braretix.context.api.business.JustContextService;
import de.braretix.context.api.model.JustContext;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.common.AuthorizedContext;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@ParametersAreNonnullByDefault
@RequestMapping(path = "/context/api/v1/context")
@Tag(name = "Context")
public class JustContextController {

    private final JustContextService _justContextService;

    /**
     * Spring injects the single collaborator, and the final field is set once here.
     */
    @Autowired
    public JustContextController(final JustContextService justContextService) {
        _justContextService = justContextService;
    }

    @RequestMapping(method = RequestMethod.GET)
    @Operation(description = "Get the context of the current user: locale, user, server version, tenant and the feature"
        + " switches the clients show.")
    @Nonnull
    public JustContext getContext(@AuthorizedContext final AuthorizationContext authContext) {
        // Each GET calls the service anew. Nothing is cached or altered in the controller.
        return _justContextService.getContext(authContext);
    }
}
