package de.braretix.onx.security.service;

import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.LoginException;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Checks a username and password and gives the person.
 */
@ParametersAreNonnullByDefault
public interface JustConnectAuthenticationService {

    @Nonnull
    DBPerson authenticate(String username, String password) throws LoginException;
}
