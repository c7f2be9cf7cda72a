/*
 * Exposes a GET endpoint for notification counts and hands the call straight to the gateway
 * service. The response entity, status included, comes from the service unchanged. If the service
 * throws, for example an ApiGatewayException, the exception advice, which covers this package,
 * turns it into an error response.
 */
package de.braretix.mobile.api.notifications.controller;

import de.braretix.mobile.api.notifications.model.NotificationsCount;
import de.braretix.mobile.api.notifications.service.NotificationsApiGatewayService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Controller for notifications.
 */
@RestController
@ParametersAreNonnullByDefault
@RequestMapping("/mobile/api/v1/notifications")
@Tag(name = "Notifications")
public class NotificationsController {
    private final NotificationsApiGatewayService _apiGatewayService;

    @Autowired
    public NotificationsController(final NotificationsApiGatewayService apiGatewayService) {
        this._apiGatewayService = apiGatewayService;
    }

    @GetMapping(path = "/count", produces = "application/json")
    @Operation(description = "Returns the number of open and archived notifications.")
    @Nonnull
    public ResponseEntity<NotificationsCount> getNotificationsCount() {
        // Nothing is wrapped here, so the client sees the service's status and headers as well as
        // its body.
        return _apiGatewayService.notificationsCount();
    }
}
