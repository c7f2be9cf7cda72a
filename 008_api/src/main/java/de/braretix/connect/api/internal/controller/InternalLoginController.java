/*
 * Serves login and user lookup endpoints under /internal/auth, hidden from the generated API docs
 * and described as being for an auth server. Login checks the username and password through the
 * authentication manager and converts the result into a JustConnectUser. One lookup loads a user
 * by name through the user details service. The other builds the user from the person record whose
 * id comes from the request's authorization context. Both lookups clear the password before
 * returning.
 */
package de.braretix.connect.api.internal.controller;

import de.braretix.connect.api.internal.controller.model.LoginDto;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.person.business.PersonReadDataService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.security.SecurityUtils;
import de.braretix.onx.security.model.JustConnectUser;

import io.swagger.v3.oas.annotations.Hidden;
import io.swagger.v3.oas.annotations.Operation;

import org.jspecify.annotations.Nullable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Hidden
@RestController
@RequestMapping("/internal/auth")
public class InternalLoginController {

    private final AuthenticationManager _authenticationManager;
    private final UserDetailsService _userDetailsService;
    private final PersonReadDataService _personReadDataService;

    @Autowired
    public InternalLoginController(
        final AuthenticationManager authenticationManager,
        final UserDetailsService userDetailsService,
        final PersonReadDataService personReadDataService) {
        _authenticationManager = authenticationManager;
        _userDetailsService = userDetailsService;
        _personReadDataService = personReadDataService;
    }

    @Operation(description = "Authenticates login credentials for Just Auth Server")
    @PostMapping("/login")
    public @Nullable JustConnectUser login(@RequestBody LoginDto loginDto) {
        // Per the AuthenticationManager contract, rejected credentials end in an exception from
        // authenticate. The nullable return comes only from what SecurityUtils yields for the
        // authentication.
        Authentication authenticate =
            _authenticationManager.authenticate(
                new UsernamePasswordAuthenticationToken(loginDto.getUsername(), loginDto.getPassword()));
        return SecurityUtils.getJustConnectUser(authenticate);
    }

    @Operation(description = "Get already logged in JustConnectUser for Just Auth Server")
    @GetMapping("/user/{username}")
    public JustConnectUser getUserByUsername(@PathVariable("username") final String username) {
        // The cast expects the user details service to produce JustConnectUser objects; any other
        // type fails with ClassCastException.
        JustConnectUser user = (JustConnectUser) _userDetailsService.loadUserByUsername(username);
        // Clearing the password on the loaded object means the serialized response carries no
        // password value.
        user.setPassword(null);
        return user;
    }

    @Operation(description = "Get already logged in JustConnectUser for Just Auth Server")
    @GetMapping("/user")
    public JustConnectUser getUser(@AuthorizedContext AuthorizationCheckContextWithUserId authContext) {
        // The user id comes from the resolved authorization context, not from the request path. An
        // id with no stored person ends in IllegalArgumentException.
        DBPerson person = _personReadDataService.getPersonById(authContext.getUserId());
        if (person == null) {
            throw new IllegalArgumentException("Person not found");
        }

        // The user is built fresh from the person record, and its password is then cleared as in
        // the name lookup.
        JustConnectUser user = SecurityUtils.getJustConnectUser(person);
        user.setPassword(null);
        return user;
    }
}
