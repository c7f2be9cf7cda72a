/*
 * Authenticates a username and password against users loaded by the service qualified as
 * userDetailsService. It extends Spring's DAO provider with two extra steps that run after the
 * inherited password check. A user of the application's own user type who has no tenant is
 * rejected unless their person may perform system administration. A stored hash that the encoder
 * reports as outdated is re-encoded from the submitted password, saved, and set on the returned
 * user.
 */
package de.braretix.onx.security.service.impl;

import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.person.business.PersonWriteDataService;
import de.braretix.onx.security.model.JustConnectUser;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.authentication.dao.DaoAuthenticationProvider;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;

/**
 * Persistence aware database authentication provider
 */
@Service ("jucoDatabaseAuthenticationProvider")
@ParametersAreNonnullByDefault
public class JucoDatabaseAuthenticationProvider extends DaoAuthenticationProvider {

    private final PersonWriteDataService _personWriteDataService;
    private final PasswordEncoder _passwordEncoder;
    private final AuthorizationContextProvider _authorizationContextProvider;

    @Autowired
    public JucoDatabaseAuthenticationProvider(@Qualifier ("userDetailsService") final UserDetailsService userDetailsService,
                                              final PersonWriteDataService personWriteDataService,
                                              final PasswordEncoder passwordEncoder,
                                              final AuthorizationContextProvider authorizationContextProvider) {
        super(userDetailsService);
        _personWriteDataService = personWriteDataService;
        _passwordEncoder = passwordEncoder;
        _authorizationContextProvider = authorizationContextProvider;
        // The inherited password comparison and the upgrade check below both use this same
        // encoder.
        setPasswordEncoder(_passwordEncoder);
    }


    @Override
    protected void additionalAuthenticationChecks(final UserDetails userDetails,
                                                  final UsernamePasswordAuthenticationToken authentication) {

        // The parent throws if credentials are missing or do not match the stored hash, so the
        // tenant check and re-encoding run only after a correct password.
        super.additionalAuthenticationChecks(userDetails, authentication);

        // Other UserDetails types get only the inherited checks.
        if (userDetails instanceof JustConnectUser) {
            JustConnectUser justConnectUser = (JustConnectUser) userDetails;

            if (justConnectUser.getTenantId() == null) {
                // The profile id is parsed and converted to a person id, which is used to ask the
                // authorization context for system administration rights.
                final PersonId personId = ProfileId.parseNonnull(justConnectUser.getProfileId()).asPersonId();
                if (!_authorizationContextProvider.getAuthorizationContextForUser(personId).may(StaticAction.ADMIN_SYSTEM_ADMINISTRATION)) {
                    // only system administrators may log in without a tenant
                    throw new UsernameNotFoundException("User " + justConnectUser.getUsername() + " is not part of a tenant");
                }
            }

            // re-encode the password if the stored encoding is outdated
            if (_passwordEncoder.upgradeEncoding(userDetails.getPassword())) {
                // The plain password comes from the token being authenticated. Since the tenant
                // check runs first, a user rejected there keeps the old hash.
                String newPassword = getPasswordEncoder().encode(authentication.getCredentials().toString());
                _personWriteDataService.updatePassword(
                        ProfileId.parseNonnull(justConnectUser.getProfileId()).asPersonId(),
                        newPassword);
                // Updating the in-memory user keeps the returned details consistent with the newly
                // stored hash.
                justConnectUser.setPassword(newPassword);
            }
        }
    }

}
