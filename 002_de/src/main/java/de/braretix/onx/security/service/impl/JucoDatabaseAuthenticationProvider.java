package de.braretix.onx.security.service.impl;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.business.PersonWriteDataService;
import de.braretix.onx.security.model.JustConnectUser;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.authentication.dao.DaoAuthenticationProvider;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;

/**
 * Provides password authentication for users stored in the users database
 */
@Service("jucoDatabaseAuthenticationProvider")
@ParametersAreNonnullByDefault
public class JucoDatabaseAuthenticationProvider extends DaoAuthenticationProvider {
    private final PersonWriteDataService _personWriteDataService;
    private final PasswordEncoder _passwordEncoder;

    /**
     * @param userDetailsService spring dependency to retrieve authentication details from the given users.
     * @param personWriteDataService spring dependency to save upgraded password.
     * @param passwordEncoder dependency to check if password must be upgraded.
     */
    @Autowired
    public JucoDatabaseAuthenticationProvider(
            @Qualifier("userDetailsService") UserDetailsService userDetailsService,
            PersonWriteDataService personWriteDataService,
            PasswordEncoder passwordEncoder) {
        _personWriteDataService = personWriteDataService;
        _passwordEncoder = passwordEncoder;
        // This encoder is the one the parent checks passwords with, and the same instance decides
        // below whether a stored hash needs re-encoding.
        setUserDetailsService(userDetailsService);
        setPasswordEncoder(passwordEncoder);
    }

    @Override
    protected void additionalAuthenticationChecks(UserDetails userDetails, UsernamePasswordAuthenticationToken authentication) {
        // The parent compares the password first and throws on a mismatch, so the upgrade below
        // only runs after a correct password.
        super.additionalAuthenticationChecks(userDetails, authentication);

        // Only a JustConnectUser carries the id needed to store a new hash; other user types keep
        // their stored encoding.
        if (userDetails instanceof JustConnectUser) {
            if (_passwordEncoder.upgradeEncoding(userDetails.getPassword())) {
                // the stored hash uses an outdated encoding, so re-encode the given password and store the new hash
                String newPassword = getPasswordEncoder().encode(authentication.getCredentials().toString());
                JustConnectUser justConnectUser = (JustConnectUser) userDetails;
                // Store the new hash first, then put it on the in-memory user, so that user
                // matches what is stored.
                _personWriteDataService.updatePassword(new PersonId(justConnectUser.getId()), newPassword);
                justConnectUser.setPassword(newPassword);
            }
        }
    }
}
