/*
 * Resolves users for Spring Security by splitting the incoming username at a configurable
 * separator. When the part after the separator matches one of the configured domains (ignoring
 * case), the wrapped service is asked for the bare user part instead of the full name. Usernames
 * with no domain part, or with a domain not in the set, go to the wrapped service unchanged. The
 * domain set and the separator are mutable fields read on each lookup, so the setters affect every
 * later call.
 */
package de.braretix.onx.security.ldap.userdetails;

import com.google.common.base.Predicates;
import com.google.common.base.Splitter;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.util.StringUtil;

import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

/**
 * Fetches users through a delegating Spring Security "UserDetailsService". If the domain component of the username is
 * found in a set of known domains, the domain component is stripped from the username before the delegate is asked;
 * otherwise the username is passed on unchanged.
 */
@ParametersAreNonnullByDefault
public class DomainRemovalUserDetailsServiceAdapter implements UserDetailsService {

    private static final Logger LOG = LoggerFactory.getLogger(DomainRemovalUserDetailsServiceAdapter.class);
    private final UserDetailsService _delegate;
    /**
     * Holds only non-null, non-empty, lower-cased entries, so a lookup must lower-case the domain
     * before comparing.
     */
    private ImmutableSet<String> _domainsToRemove;
    private String _domainSeparator;

    public DomainRemovalUserDetailsServiceAdapter(final UserDetailsService delegate) {
        _delegate = delegate;
        // With these defaults nothing is stripped until domains are set, and '@' separates the
        // user part from the domain.
        setDomainsToRemove(ImmutableSet.of());
        setDomainSeparator("@");
    }

    public void setDomainToRemove(final String domain) {
        setDomainsToRemove(ImmutableSet.of(domain));
    }

    /**
     * Replaces the whole set rather than adding to it. Null and empty entries are dropped and the
     * rest are lower-cased, e.g. ["Corp.Example", "", null] becomes {"corp.example"}.
     */
    public void setDomainsToRemove(final Iterable<String> domainsToRemove) {
        _domainsToRemove = FluentIterable.from(domainsToRemove).
                filter(Objects::nonNull).
                filter(Predicates.not(String::isEmpty)).
                transform(String::toLowerCase).
                toSet();
    }

    @Nonnull
    public ImmutableSet<String> getDomainsToRemove() {
        return _domainsToRemove;
    }

    public void setDomainSeparator(final String domainSeparator) {
        _domainSeparator = domainSeparator;
    }

    public String getDomainSeparator() {
        return _domainSeparator;
    }

    @Override
    public UserDetails loadUserByUsername(final String username) throws UsernameNotFoundException {
        if (StringUtil.isEmpty(username)) {
            throw new UsernameNotFoundException("username " + username + " was null or empty");
        }

        // Splits at the first separator only and trims both parts: " jdoe @ Corp " gives ["jdoe",
        // "Corp"]. Because empty parts are omitted, "jdoe@" or "@corp" gives a single element and
        // takes the no-domain branch.
        List<String> userAndDomain = Splitter.on(_domainSeparator).trimResults().omitEmptyStrings().limit(2).splitToList(username);

        return userAndDomain.size() == 2
                ? loadUserByUserAndDomain(username, userAndDomain.get(0), userAndDomain.get(1))
                : loadUserWithDelegate(username, "username has no domain component");
    }

    @Nonnull
    private UserDetails loadUserByUserAndDomain(final String originalUsername, final String username, final String domain) {
        // The domain is lower-cased to match the stored set. On a match the trimmed user part is
        // passed on; otherwise the full original string is passed on, untrimmed.
        return _domainsToRemove.contains(domain.toLowerCase())
                ? loadUserWithDelegate(username, "removed mapped domain component " + domain)
                : loadUserWithDelegate(originalUsername, "domain component " + domain + " not mapped");
    }

    @Nonnull
    private UserDetails loadUserWithDelegate(final String username, final String debugMessage) {
        LOG.debug(debugMessage + " - try fetching user as " + username);
        return _delegate.loadUserByUsername(username);
    }
}
