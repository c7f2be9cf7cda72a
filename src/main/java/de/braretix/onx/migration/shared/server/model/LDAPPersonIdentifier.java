package de.braretix.onx.migration.shared.server.model;

import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.migration.business.impl.DomainResolver;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Immutable LDAP username plus domain, together with the field the username was read from.
 */
public final class LDAPPersonIdentifier {
    private static final char SEPARATOR = '@';

    private final String _usernameField;

    private final String _username;

    private final String _domain;

    /**
     * Instead use {@link #parse(String, String, DomainResolver)} or {@link #fromName(String,
     * String, DomainResolver.Domain)}.
     */
    private LDAPPersonIdentifier(@Nonnull final String usernameField, @Nonnull final String username,
        @Nonnull final String domain) {
        _usernameField = usernameField;
        _username = username;
        _domain = domain;
    }

    /**
     * The field the username was fetched from.
     */
    @Nonnull
    public String getUsernameField() {
        return _usernameField;
    }

    @Nonnull
    public String getUsername() {
        return _username;
    }

    @Nonnull
    public String getDomain() {
        return _domain;
    }

    /**
     * Username and domain joined by {@link #SEPARATOR}, or only the username for an empty domain.
     */
    @Nonnull
    public String toExternalIdString() {
        // For example, username jdoe and domain example give jdoe@example.
        return _domain.isEmpty() ? _username : _username + SEPARATOR + _domain;
    }

    @Override
    public String toString() {
        return _usernameField + '=' + toExternalIdString();
    }

    /**
     * @param personIdentifier in form {username}{SEPARATOR}{domain}; anything not splitting into exactly two
     * non-empty parts yields null. The domain part is resolved with the given {@link DomainResolver}.
     */
    @CheckForNull
    public static LDAPPersonIdentifier parse(@Nonnull final String usernameField,
        @Nonnull final String personIdentifier, @Nonnull final DomainResolver domainResolver) {
        // Empty pieces are dropped before counting. So "jdoe@@example" still gives two parts,
        // while "jdoe", "@example" or "a@b@c" give one or three parts and yield null.
        final ImmutableList<String> values = ImmutableList.copyOf(Splitter.on(SEPARATOR).omitEmptyStrings().split(personIdentifier));
        if (values.size() != 2) {
            return null;
        }
        // The stored domain is the resolver's name for the parsed part, which need not match the
        // text as given.
        return new LDAPPersonIdentifier(usernameField, values.get(0), domainResolver.getDomain(values.get(1)).getName());
    }

    /**
     * @param username the username without domain.
     */
    @Nonnull
    public static LDAPPersonIdentifier fromName(@Nonnull final String usernameField, @Nonnull final String username,
        @Nonnull final DomainResolver.Domain domain) {
        return new LDAPPersonIdentifier(usernameField, username, domain.getName());
    }
}
