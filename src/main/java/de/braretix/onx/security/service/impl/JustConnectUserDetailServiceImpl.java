/*
 * Loads Spring Security user details by looking the username up through the person accessor and
 * converting the found DBPerson into a JustConnectUser through SecurityUtils. An unknown username
 * raises UsernameNotFoundException instead of returning null, as the UserDetailsService contract
 * requires.
 */
package de.braretix.onx.security.service.impl;

import de.braretix.onx.person.business.PersonAccessor;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.security.SecurityUtils;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Service;

/**
 * Spring security UserDetailsService that returns our own implementation of UserDetails ({@link JustConnectUser}).
 *
 */
@Service("userDetailsService")
public class JustConnectUserDetailServiceImpl implements UserDetailsService {
    private final PersonAccessor _personAccessor;
    
    @Autowired
    @ParametersAreNonnullByDefault
    public JustConnectUserDetailServiceImpl(@Qualifier("personAccessor") final PersonAccessor personAccessor) {
        _personAccessor = personAccessor;
    }
    
    @Override
    public UserDetails loadUserByUsername(final String username) throws UsernameNotFoundException {
        // The username is passed on exactly as received, without trimming or case changes.
        final DBPerson dbPerson = _personAccessor.getPersonByUsername(username);
        if (dbPerson == null) {
            throw new UsernameNotFoundException("No Just Social user found with username " + username);
        } else {
            return SecurityUtils.getJustConnectUser(dbPerson);
        }
    }

}
