/*
 * Serves the hidden /internal/auth endpoints. One checks submitted credentials through Spring
 * Security's AuthenticationManager, with the tenant id attached as the token's details. Three
 * others look up a user by username, by tenant and username, or by the caller's own id. Found
 * records become JustConnectUser objects through SecurityUtils or a cast. The tenant lookup falls
 * back to an external-id search when the username is unknown.
 */
package de.braretix.connect.api.internal.controller;

import com.ellebex.toro.common.shared.model.PermissionDeniedException;

import de.braretix.connect.api.internal.controller.model.LoginDto;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.business.ExternalPersonAccessor;
import de.braretix.onx.person.business.PersonReadDataService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.security.SecurityUtils;
import de.braretix.onx.security.model.JustConnectUser;

import io.swagger.v3.oas.annotations.Hidden;
import io.swagger.v3.oas.annotations.Operation;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Hidden endpoints that answer user lookups for the Just Auth Server. The lookups clear the
 * password before returning.
 */
@Hidden
@RestController
@RequestMapping("/internal/auth")
public class InternalLoginController {

  private static final Logger LOG = LoggerFactory.getLogger(InternalLoginController.class);

  private final AuthenticationManager _authenticationManager;
  private final UserDetailsService _userDetailsService;
  private final PersonReadDataService _personReadDataService;
  private final ExternalPersonAccessor _externalPersonAccessor;

  @Autowired
  public InternalLoginController(final AuthenticationManager authenticationManager,
      final UserDetailsService userDetailsService, final PersonReadDataService personReadDataService,
      final ExternalPersonAccessor externalPersonAccessor) {
    _authenticationManager = authenticationManager;
    _userDetailsService = userDetailsService;
    _personReadDataService = personReadDataService;
    _externalPersonAccessor = externalPersonAccessor;
  }

  @Operation(description = "Authenticates login credentials for Just Auth Server")
  @PostMapping("/login")
  public @Nullable JustConnectUser login(@RequestBody final LoginDto loginDto) {
    final UsernamePasswordAuthenticationToken authenticationToken =
        new UsernamePasswordAuthenticationToken(loginDto.getUsername(), loginDto.getPassword());
    // The tenant id travels in the token's details alongside the username and password handed to
    // the manager.
    authenticationToken.setDetails(loginDto.getTenantId());
    // Under the AuthenticationManager contract, bad credentials raise an AuthenticationException,
    // so a failed login ends the request with an exception instead of returning a value.
    final Authentication authenticate = _authenticationManager.authenticate(authenticationToken);

    // The return is declared @Nullable, so callers must allow for a null user from this
    // conversion.
    return SecurityUtils.getJustConnectUser(authenticate);
  }

  @Operation(description = "Get already logged in JustConnectUser for Just Auth Server")
  @GetMapping("/user/{username}")
  public JustConnectUser getUserByUsername(@PathVariable("username") final String username) {
    // The cast requires the UserDetailsService to return JustConnectUser; any other type raises
    // ClassCastException. An unknown username raises UsernameNotFoundException, which is not
    // caught here.
    final JustConnectUser userDetails =
        (JustConnectUser) _userDetailsService.loadUserByUsername(username);
    userDetails.setPassword(null);
    return userDetails;
  }

  @Operation(description = "Get already logged in JustConnectUser for Just Auth Server")
  @GetMapping("/user/{tenantId}/{username}")
  public @NonNull JustConnectUser getTenantUserByUsername(
      @PathVariable("username") final String username,
      @PathVariable("tenantId") final TenantId tenantId) {
    try {
      final JustConnectUser userDetails =
          (JustConnectUser) _userDetailsService.loadUserByUsername(username);
      userDetails.setPassword(null);

      // Compares the string form of the path tenant with the user's tenant id string. A mismatch
      // throws PermissionDeniedException, which the catch below does not handle, so a wrong tenant
      // never reaches the external-id fallback.
      if (!tenantId.asString().equals(userDetails.getTenantId())) {
        throw new PermissionDeniedException(
            "User " + username + " does not belong to tenant " + tenantId);
      }

      return userDetails;
    } catch (final UsernameNotFoundException e) {
      LOG.info("no user found for username {} and tenantId {}, trying to find user by external id",
          username, tenantId);

      // Fallback: Maybe the username is an external id.
      @Nullable
      final DBPerson dbPersonByExternalId = _externalPersonAccessor.getPersonByUsername(username);
      // The fallback succeeds only when a person is found under that name and its TenantId equals
      // the path tenant. Here whole TenantId objects are compared, not strings.
      if (dbPersonByExternalId != null && tenantId.equals(dbPersonByExternalId.getTenantId())) {
        final JustConnectUser user = SecurityUtils.getJustConnectUser(dbPersonByExternalId);
        user.setPassword(null);
        return user;
      }

      // Rethrowing the original exception gives the caller the same not-found outcome as a direct
      // lookup.
      throw e;
    }
  }

  @Operation(description = "Get already logged in JustConnectUser for Just Auth Server")
  @GetMapping("/user")
  public JustConnectUser getUser(
      @AuthorizedContext final AuthorizationCheckContextWithUserId authContext) {
    // Looks up the person behind the caller's authorization context. If no person is found, the
    // request fails with IllegalArgumentException.
    final DBPerson person = _personReadDataService.getPersonById(authContext.getUserId());
    if (person == null) {
      throw new IllegalArgumentException("Person not found");
    }
    final JustConnectUser user = SecurityUtils.getJustConnectUser(person);
    user.setPassword(null);
    return user;
  }
}
