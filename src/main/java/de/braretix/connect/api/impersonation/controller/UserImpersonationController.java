/*
 * Lets an authorized caller obtain a login token for another person through a hidden POST
 * endpoint. When impersonation is disabled in settings, the request fails with
 * NoSuchElementApiException. Otherwise the path id is parsed, and the service, given the caller's
 * authorization context, returns the token, which is sent back wrapped as a string literal.
 */
package de.braretix.connect.api.impersonation.controller;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;

import de.braretix.connect.api.common.exception.NoSuchElementApiException;
import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.common.rest.StringLiteral;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.impersonation.ImpersonationService;

import io.swagger.v3.oas.annotations.Hidden;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/impersonate")
@Hidden
public class UserImpersonationController {

  private final Settings _settings;
  private final ImpersonationService _impersonationService;

  public UserImpersonationController(final Settings settings,
      final ImpersonationService impersonationService) {
    _settings = settings;
    _impersonationService = impersonationService;
  }

  @ResponseBody
  @Hidden
  @PostMapping(value = "/user/{personId}")
  public StringLiteral get(@AuthorizedContext final AuthorizationCheckContext authCtx,
      @PathVariable("personId") final String personId) {
    // This check runs before parsing, so with impersonation disabled even a malformed id gets the
    // same not-found style error.
    if (!_settings.isUserImpersonationEnabled()) {
      throw new NoSuchElementApiException();
    }
    PersonId parsedPersonId = PersonId.parse(personId);
    // A null result from parse means the path segment is not a valid person id.
    if (parsedPersonId == null) {
      throw new IllegalArgumentException(personId + " is not a valid person id.");
    }
    // No action is checked in this method itself. The caller's context is handed to the service
    // together with the target id.
    String loginJWT = _impersonationService.becomeUser(authCtx, parsedPersonId);
    return new StringLiteral(loginJWT);
  }

}
