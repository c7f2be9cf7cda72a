/*
 * Serves internal authentication endpoints for an auth server: checking credentials, and returning
 * user records looked up by name, by tenant and name, or from the caller's authorized context.
 * login passes the credentials to the Spring AuthenticationManager and converts the result. The
 * person-based lookups end in getJustConnectUser, which clears the password before the user is
 * returned. The controller holds no state beyond its injected collaborators, so its endpoints can
 * be called in any order.
 */
package de.braretix.connect.api.internal.controller;

import de.braretix.connect.api.internal.controller.model.LoginDto;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.business.ExternalPersonAccessor;
import de.braretix.onx.person.business.PersonAccessor;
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
import org.springframework.beans.factory.annotation.Qualifier;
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

@Hidden
@RestController
@RequestMapping(path = "/internal/auth")
public class InternalLoginController {
    private static final Logger LOG = LoggerFactory.getLogger(InternalLoginController.class);

    private final AuthenticationManager _authenticationManager;

    private final UserDetailsService _userDetailsService;

    private final PersonReadDataService _personReadDataService;

    private final ExternalPersonAccessor _externalPersonAccessor;

    private final PersonAccessor _personAccessor;

    /**
     * The qualifier picks the PersonAccessor bean named personAccessor, which serves as the first
     * lookup in getTenantUserByUsername; the external accessor is the fallback.
     */
    @Autowired
    public InternalLoginController(
        final AuthenticationManager authenticationManager,
        final UserDetailsService userDetailsService,
        final PersonReadDataService personReadDataService,
        final ExternalPersonAccessor externalPersonAccessor,
        @Qualifier("personAccessor") final PersonAccessor personAccessor) {

        _authenticationManager = authenticationManager;
        _userDetailsService = userDetailsService;
        _personReadDataService = personReadDataService;
        _externalPersonAccessor = externalPersonAccessor;
        _personAccessor = personAccessor;
    }

    @Operation(description = "Authenticates login credentials for Just Auth Server")
    @PostMapping(path = "/login")
    public @Nullable JustConnectUser login(@RequestBody final LoginDto loginDto) {
        final UsernamePasswordAuthenticationToken authenticationToken = new UsernamePasswordAuthenticationToken(
            loginDto.getUsername(),
            loginDto.getPassword());
        // The tenant id travels as the token's details, so the authentication provider that
        // handles the token can read it from there, since the username and password alone carry no
        // tenant.
        authenticationToken.setDetails(loginDto.getTenantId());
        // Under the AuthenticationManager contract, rejected credentials end in an
        // AuthenticationException thrown here, so the return below is reached only for an accepted
        // login.
        final Authentication authenticate = _authenticationManager.authenticate(authenticationToken);

        return SecurityUtils.getJustConnectUser(authenticate);
    }

    @Operation(description = "Get already logged in JustConnectUser for Just Auth Server")
    @GetMapping(path = "/user/{username}")
    public JustConnectUser getUserByUsername(@PathVariable(name = "username") final String username) {
        // The cast requires the configured UserDetailsService to return JustConnectUser instances.
        var userDetails = (JustConnectUser)_userDetailsService.loadUserByUsername(username);
        // The password is cleared on the loaded object so that it is not part of the response.
        userDetails.setPassword(null);
        return userDetails;
    }

    @Operation(description = "Get already logged in JustConnectUser for Just Auth Server")
    @GetMapping(path = "/user/{tenantId}/{username}")
    public @NonNull JustConnectUser getTenantUserByUsername(
        @PathVariable(name = "username") final String username,
        @PathVariable(name = "tenantId") final TenantId tenantId) {

        // Holds the first lookup's failure so it can be rethrown if the fallback lookup also finds
        // nobody.
        UsernameNotFoundException userNotFoundException;
        try {
            // The catch below handles two cases the same way: a null result, turned into an
            // exception just below, and a UsernameNotFoundException thrown by the accessor itself.
            // Both take the fallback path.
            final DBPerson personByUsernameAndTenant = _personAccessor.getPersonByUsernameAndTenant(username, tenantId);

            if (personByUsernameAndTenant != null) {
                return getJustConnectUser(personByUsernameAndTenant);
            } else {
                throw new UsernameNotFoundException(
                    String.format(
                        "no user found for username %s and tenantId %s, trying to find user by external id",
                        username,
                        tenantId));
            }

        } catch (final UsernameNotFoundException e) {
            LOG.info("no user found for username {} and tenantId {}, trying to find user by external id", username, tenantId);
            userNotFoundException = e;
        }
        // Second attempt through the external person accessor, with the same username and tenant;
        // an exception from this call is not caught and propagates as is.
        final DBPerson dbPersonByExternalId = _externalPersonAccessor.getPersonByUsernameAndTenant(username, tenantId);
        if (dbPersonByExternalId != null) {
            return getJustConnectUser(dbPersonByExternalId);
        }
        // Reached only when both lookups came up empty; the caller gets the first lookup's
        // exception with its formatted message.
        throw userNotFoundException;
    }

    /**
     * Used by getTenantUserByUsername and getUser: converts the entity and sets the password to
     * null so these endpoints return none.
     */
    private static @NonNull JustConnectUser getJustConnectUser(final DBPerson dbPerson) {
        final JustConnectUser user = SecurityUtils.getJustConnectUser(dbPerson);
        user.setPassword(null);

        return user;
    }

    @Operation(description = "Get already logged in JustConnectUser for Just Auth Server")
    @GetMapping(path = "/user")
    public JustConnectUser getUser(@AuthorizedContext final AuthorizationCheckContextWithUserId authContext) {
        // The user id comes from the authorization context resolved for the request, not from a
        // path or body value.
        final DBPerson person = _personReadDataService.getPersonById(authContext.getUserId());
        if (person == null) {
            // A missing person is reported as IllegalArgumentException, not as
            // UsernameNotFoundException as in the tenant lookup.
            throw new IllegalArgumentException("Person not found");
        }

        return getJustConnectUser(person);
    }
}
