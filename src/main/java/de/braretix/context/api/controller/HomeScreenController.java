/*
 * Exposes the home screen layout over REST at /context/api/v1/homeScreen. The GET, PUT and DELETE
 * handlers each pass the caller's AuthorizationContext and their own input straight to
 * HomeScreenService and return its result. All rules about pages and apps therefore live in the
 * service, not here.
 */
package de.braretix.context.api.controller;

import com.google.common.collect.ImmutableList;

import de.braretix.context.api.business.HomeScreenService;
import de.braretix.onx.ada.model.AdaExternalAppConfigClient;
import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.common.AuthorizedContext;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@ParametersAreNonnullByDefault
@RequestMapping(path = "/context/api/v1/homeScreen")
@Tag(name = "Home Screen")
public class HomeScreenController {

    /**
     * Set once by constructor injection. It is the controller's only state.
     */
    private final HomeScreenService _homeScreenService;

    @Autowired
    public HomeScreenController(final HomeScreenService homeScreenService) {
        _homeScreenService = homeScreenService;
    }

    /**
     * The client parameter is optional. When a request omits it, Spring passes null despite the
     * class-wide non-null default, and the service decides what a missing client means.
     */
    @RequestMapping(method = RequestMethod.GET)
    @Operation(description = "Get the pages of the home screen of the current user with their apps on the given client:"
        + " [DESKTOP, MOBILE].")
    @Nonnull
    public ImmutableList<ImmutableList<AppId>> getHomeScreenApps(
        @RequestParam(
            value = "client",
            required = false
        )
        final AdaExternalAppConfigClient client,
        @AuthorizedContext final AuthorizationContext authContext
    ) {
        return _homeScreenService.getHomeScreenApps(authContext, client);
    }

    /**
     * The body is the whole page list, in the same nested shape that GET returns.
     */
    @RequestMapping(method = RequestMethod.PUT)
    @Operation(description = "Save the pages of the home screen of the current user with their apps.")
    public void setHomeScreenApps(@RequestBody final ImmutableList<ImmutableList<AppId>> homeScreenApps,
        @AuthorizedContext final AuthorizationContext authContext) {
        _homeScreenService.setHomeScreenApps(authContext, homeScreenApps);
    }

    /**
     * Takes no body. The service alone decides what the default layout is.
     */
    @RequestMapping(method = RequestMethod.DELETE)
    @Operation(description = "Reset the home screen of the current user to the default.")
    public void deleteHomeScreenApps(@AuthorizedContext final AuthorizationContext authContext) {
        _homeScreenService.deleteHomeScreenApps(authContext);
    }
}
