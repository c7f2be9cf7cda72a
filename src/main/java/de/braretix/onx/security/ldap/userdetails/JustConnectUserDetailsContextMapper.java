/*
 * Turns an LDAP entry that has already been authenticated into the application's user details. It
 * reads a configured external id attribute, qualifies it with the domain derived from the entry's
 * DN, and looks the person up through the external person accessor. The resulting user passes
 * through the injected checker before it is returned. A missing attribute or an unknown person
 * becomes an authentication exception, and mapping in the reverse direction is refused.
 */
package de.braretix.onx.security.ldap.userdetails;

import de.braretix.onx.migration.business.impl.DomainResolver;
import de.braretix.onx.migration.business.impl.LDAPExternalIdUtil;
import de.braretix.onx.migration.business.model.ExternalIdField;
import de.braretix.onx.migration.shared.server.model.LDAPPersonIdentifier;
import de.braretix.onx.person.business.ExternalPersonAccessor;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.security.SecurityUtils;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.naming.NamingException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.ldap.core.DirContextAdapter;
import org.springframework.ldap.core.DirContextOperations;
import org.springframework.ldap.support.LdapUtils;
import org.springframework.security.authentication.InternalAuthenticationServiceException;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsChecker;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.ldap.userdetails.UserDetailsContextMapper;

/**
 * Maps directory context to JuCo user details
 */
public class JustConnectUserDetailsContextMapper implements UserDetailsContextMapper {

    @Autowired
    private DomainResolver _domainResolver;

    @Autowired
    private ExternalPersonAccessor _personAccessor;

    @Autowired
    private UserDetailsChecker _userValidator;

    /**
     * Names the LDAP attribute that carries the external id; it is fixed for each instance.
     */
    private final ExternalIdField _externalIdField;

    public JustConnectUserDetailsContextMapper(@Nonnull final ExternalIdField externalIdField) {
        _externalIdField = externalIdField;
    }

    @Override
    public UserDetails mapUserFromContext(final DirContextOperations ctx,
                                          final String username,
                                          final Collection<? extends GrantedAuthority> authorities) {
        // The lookup key comes from the directory entry, not from the login name; the username
        // parameter is used only in the error message.
        DBPerson dbPerson = _personAccessor.getPersonByUsername(determineExternalId(ctx));
        if (dbPerson == null) {
            throw new UsernameNotFoundException("User known by LDAP username " + username + " not known in DB");
        }
        UserDetails user = SecurityUtils.getJustConnectUser(dbPerson);
        // Runs the injected checker on the built user, which may throw an authentication exception
        // before the user is returned.
        _userValidator.check(user);
        return user;
    }

    @Nonnull
    private String determineExternalId(@Nonnull final DirContextOperations ctx) {
        try {
            String externalId = LDAPExternalIdUtil.getExternalIdAsString(ctx, _externalIdField);
            // A missing attribute is raised as a NamingException so that it shares the catch below
            // and surfaces as the same internal error.
            if (externalId == null) {
                throw new NamingException("Unable to find external id in field \"" + _externalIdField.getFieldName() + "\".");
            }
            LDAPPersonIdentifier identifier = LDAPPersonIdentifier.fromName(
                    _externalIdField.getFieldName(),
                    externalId,
                    _domainResolver.getDomain(ctx.getDn()));

            return identifier.toExternalIdString();
        } catch (NamingException e) {
            // LdapUtils converts the checked JNDI exception into Spring's unchecked LDAP
            // exception, which becomes the cause.
            throw new InternalAuthenticationServiceException("error getting external ID", LdapUtils.convertLdapException(e));
        }
    }

    @Override
    public void mapUserToContext(final UserDetails user, final DirContextAdapter ctx) {
        throw new UnsupportedOperationException("transforming a user to a directory entry is not supported");
    }
}
