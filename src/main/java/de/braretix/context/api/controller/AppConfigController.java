/*
 * Exposes a read-only REST endpoint under /context/api/v1/appConfig that lists the apps available
 * to the current caller. The GET handler for /availableApps takes an optional client type and the
 * injected authorization context. It passes both to AppConfigService and returns that service's
 * list unchanged.
 */
package de.braretix.context.api.controller;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.ada.model.AdaExternalAppConfigClient;
import de.braretix.onx.appswitcher.business.AppConfigService;
import de.braretix.onx.appswitcher.model.UserAppConfig;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.common.AuthorizedContext;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@ParametersAreNonnullByDefault
@RequestMapping(path = "/context/api/v1/appConfig")
@Tag(name = "App Configurations")
public class AppConfigController {

    private final AppConfigService _appConfigService;

    @Autowired
    public AppConfigController(final AppConfigService appConfigService) {
        _appConfigService = appConfigService;
    }

    /**
     * The path is relative to the class-level mapping, so the full route is
     * /context/api/v1/appConfig/availableApps.
     */
    @RequestMapping(
        method = RequestMethod.GET,
        path = "/availableApps"
    )
    @Operation(description = "Get all available apps for the current user and the given tenantId on available client: [DESKTOP, MOBILE]."
        + " If no tenantId is defined, the default tenantId of the current user will be used.")
    @Nonnull
    public ImmutableList<UserAppConfig> getAvailableApps(
        @RequestParam(
            value = "client",
            required = false
        )
        final AdaExternalAppConfigClient client,
        @AuthorizedContext final AuthorizationContext authContext
    ) {
        // The client value is null when the request omits the parameter, because it is declared
        // with required set to false. It is forwarded as is, together with the whole authorization
        // context, so any tenant choice is left to the service.
        return _appConfigService.getAvailableAppConfigs(authContext, client);
    }
}
