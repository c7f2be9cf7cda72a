/*
 * Resolves the domain a person belongs to, either from an LDAP distinguished name or from a plain
 * string, and wraps it in an immutable Domain value. A configured default domain overrides both
 * inputs, so when one is set every lookup returns it and no name is parsed.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.naming.InvalidNameException;
import javax.naming.Name;

import org.springframework.ldap.core.DistinguishedName;
import org.springframework.ldap.core.LdapRdn;
import org.springframework.stereotype.Service;

@Service("domainResolver")
public class DomainResolver {
    /**
     * Null unless given to the second constructor; when non-null it wins over every input.
     */
    @CheckForNull
    private final String _defaultDomain;

    public static final class Domain {
        @Nonnull
        private final String _name;

        private Domain(@Nonnull final String domainName) {
            _name = domainName;
        }

        @Nonnull
        public String getName() {
            return _name;
        }
    }

    public DomainResolver() {
        this(null);
    }

    public DomainResolver(@Nullable final String defaultDomain) {
        _defaultDomain = defaultDomain;
    }

    @Nonnull
    public Domain getDomain(@Nonnull final Name distinguishedName)
            throws InvalidNameException {
        if (_defaultDomain != null) {
            return new Domain(_defaultDomain);
        }

        final DistinguishedName dn;

        // Other Name implementations are reparsed from their string form into an immutable Spring
        // DistinguishedName so their RDNs can be read.
        if (distinguishedName instanceof DistinguishedName) {
            dn = (DistinguishedName) distinguishedName;
        } else {
            dn =
                    DistinguishedName
                            .immutableDistinguishedName(distinguishedName
                                    .toString());
        }

        final List<LdapRdn> names = dn.getNames();
        final List<String> domain = Lists.newArrayList();

        // Only RDNs keyed dc, in any letter case, count; cn or ou parts are skipped. If the dc
        // values come out of this loop as com then example, the result is example.com.
        for (final LdapRdn ldaprdn : names) {
            if (ldaprdn.getKey().equalsIgnoreCase("dc")) {
                domain.add(ldaprdn.getValue());
            }
        }

        // the dc components are collected in reverse order, so join them reversed
        if (!domain.isEmpty()) {
            return new Domain(Joiner.on('.').skipNulls()
                    .join(Lists.reverse(domain)));
        }

        // Reached only when no default is set and the DN has no dc part at all.
        throw new InvalidNameException(
                "Failed to extract domain from dn: No domain part found in dn "
                        + distinguishedName);
    }

    @Nonnull
    public Domain getDomain(@Nonnull final String domain) {
        // Same override as the DN variant; otherwise the string is wrapped as given, unchecked.
        if (_defaultDomain != null) {
            return new Domain(_defaultDomain);
        }
        return new Domain(domain);
    }
}
