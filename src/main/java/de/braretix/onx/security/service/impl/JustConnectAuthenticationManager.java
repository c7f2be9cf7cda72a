package de.braretix.onx.security.service.impl;

import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.security.ClientAuthenticationToken;
import de.braretix.onx.security.service.HasAuthenticationProvider;
import de.braretix.onx.security.service.JustAuthenticationProvider;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.authentication.AccountStatusException;
import org.springframework.security.authentication.AuthenticationEventPublisher;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.InternalAuthenticationServiceException;
import org.springframework.security.authentication.ProviderNotFoundException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.CredentialsContainer;

/**
 * Provides the possibility to add multiple AuthenticationProviders to the authentication manager which tries to authenticate with a
 * provided authentication
 */
@ParametersAreNonnullByDefault
public class JustConnectAuthenticationManager implements AuthenticationManager, HasAuthenticationProvider {

    /**
     * A named category collects all authentication messages in one log.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("AUTHENTICATIONLOG");

    /**
     * Static, so it is shared by every instance in the JVM, and a setCacheSucceeding call on any
     * instance clears it for all. Entries are never removed on failure, only by clearing.
     */
    private static final ConcurrentHashMap<String, AuthenticationProvider> FAST_ACCESS_MAP = new ConcurrentHashMap<>();

    private ImmutableList<JustAuthenticationProvider> _internalProviders = ImmutableList.of();
    private final ImmutableList<AuthenticationProvider> _extraProviders;
    private AuthenticationEventPublisher _eventPublisher = new LoggingEventPublisher();
    private boolean _cacheSucceeding;

    /**
     * Constructor
     *
     * @param providers list of authentication providers which tries to authenticate or throws a authentication failed
     */
    public JustConnectAuthenticationManager(final Iterable<AuthenticationProvider> providers) {
        // Nulls are dropped before the emptiness check, so a list holding only nulls is rejected
        // too.
        _extraProviders = FluentIterable.from(providers).filter(Predicates.notNull()).toList();

        if (_extraProviders.isEmpty()) {
            throw new IllegalStateException("provider list can't be empty, please provide at least one provider!");
        } else {
            // Decided by the extra providers alone. Internal providers set later do not change it.
            setCacheSucceeding(_extraProviders.size() > 1);
        }
    }

    /**
     * Constructor to create an AuthenticationManager with only one provider
     *
     * @param provider to authenticate for
     */
    public JustConnectAuthenticationManager(final AuthenticationProvider provider) {
        // ImmutableList.of rejects null, so a null provider fails here with NullPointerException
        // rather than IllegalStateException.
        this(ImmutableList.of(provider));
    }

    /**
     * Attempts to authenticate the passed {@link Authentication} object with the supporting providers, returning the first
     * successful result. A {@link ClientAuthenticationToken} is returned unchanged. A failure due to the account status stops
     * the attempts immediately.
     *
     * @param authentication the authentication request object
     *
     * @return the authenticated object
     * @throws AuthenticationException if authentication fails
     */
    @Override
    public Authentication authenticate(final Authentication authentication) throws AuthenticationException {
        AuthenticationException lastException = null;

        // Runs before the client-token shortcut, so a null authentication or a blank username is
        // refused for every token type.
        checkAuthentication(authentication);

        // Returned without consulting providers or publishing a success event.
        if (authentication instanceof ClientAuthenticationToken) {
            return authentication;
        }

        final Iterable<AuthenticationProvider> orderedProviders = getOrderedProviders(authentication);
        for (AuthenticationProvider provider : orderedProviders) {
            if (provider.supports(authentication.getClass())) {
                LOGGER.debug("Authentication attempt using " + provider.getClass().getName());
                try {
                    final Authentication result = provider.authenticate(authentication);
                    // A null result means the provider declined, so the next one is tried.
                    if (result == null) {
                        continue;
                    }
                    return authenticationSucceeded(result, authentication, provider);
                } catch (AccountStatusException e) {
                    LOGGER.debug("Authentication failed for principal " + authentication.getName(), e);
                    // Avoid polling additional providers if auth failure is due to
                    // invalid account status
                    throw authenticationFailed(e, authentication);
                } catch (InternalAuthenticationServiceException e) {
                    LOGGER.debug("Authentication failed for principal " + authentication.getName(), e);
                    // Recorded only if nothing was recorded yet, whereas an ordinary
                    // AuthenticationException always overwrites. As a result, an ordinary failure
                    // beats internal errors. Among internal errors the first wins, and among
                    // ordinary failures the last wins.
                    lastException = MoreObjects.firstNonNull(lastException, e);
                } catch (AuthenticationException e) {
                    LOGGER.debug("Authentication failed for principal " + authentication.getName(), e);
                    lastException = e;
                } catch (RuntimeException e) {
                    // we ignore internal runtime errors of any provider since an error in one provider should not break all authentications
                    LOGGER.debug("Authentication failed for principal " + authentication.getName(), e);
                    // Wrapped so it follows the same rule as internal errors, with the original
                    // kept as the cause.
                    lastException = MoreObjects.firstNonNull(
                            lastException,
                            new InternalAuthenticationServiceException("Wrapped unexpected runtime exception", e));
                }
            }
        }

        // If no provider supports the token, lastException stays null and a
        // ProviderNotFoundException is thrown.
        throw authenticationFailed(lastException, authentication);
    }

    private void checkAuthentication(@Nullable final Authentication authentication) {
        if (authentication == null) {
            LOGGER.debug("Authentication failed: can't authenticate null authentication");
            throw new InternalAuthenticationServiceException("can't authenticate null authentication");
        }

        // Exact class match, so subclasses of UsernamePasswordAuthenticationToken skip this check.
        // Unlike the null case, this failure is published.
        if (authentication.getClass().equals(UsernamePasswordAuthenticationToken.class) && StringUtil.isBlank(authentication.getName())) {
            LOGGER.debug("Authentication failed: can't authenticate empty user");
            throw authenticationFailed(new InternalAuthenticationServiceException("can't authenticate empty user"), authentication);
        }
    }

    @Nonnull
    private Iterable<AuthenticationProvider> getOrderedProviders(final Authentication authentication) {
        if (isCacheSucceeding() && authentication instanceof UsernamePasswordAuthenticationToken) {
            final AuthenticationProvider lastProvider = FAST_ACCESS_MAP.get(getCacheKeyName(authentication));
            // The cached provider goes first and the rest keep their normal order. The identity
            // filter keeps it from being tried twice.
            return lastProvider == null
                    ? getProviders()
                    : FluentIterable.of(lastProvider).append(getProviders().filter(x -> x != lastProvider));
        } else {
            return getProviders();
        }
    }

    @Nonnull
    private Authentication authenticationSucceeded(final Authentication result,
                                                   final Authentication authentication,
                                                   final AuthenticationProvider provider) {
        // Request details are copied only when the provider left none.
        if (result instanceof AbstractAuthenticationToken && result.getDetails() == null) {
            ((AbstractAuthenticationToken) result).setDetails(authentication.getDetails());
        }

        // Credentials are erased before the result is cached or returned.
        if (result instanceof CredentialsContainer) {
            ((CredentialsContainer) result).eraseCredentials();
        }

        // Only successes are cached. A cached provider that later fails stays first, and the
        // others are still tried after it.
        if (isCacheSucceeding() && authentication instanceof UsernamePasswordAuthenticationToken) {
            FAST_ACCESS_MAP.put(getCacheKeyName(authentication), provider);
        }

        _eventPublisher.publishAuthenticationSuccess(result);
        return result;
    }

    @Nonnull
    private String getCacheKeyName(final Authentication authentication) {
        // For example
        // "org.springframework.security.authentication.UsernamePasswordAuthenticationToken:jdoe".
        // Names are case-sensitive, so "JDoe" and "jdoe" get separate entries.
        return authentication.getClass().getName() + ":" + authentication.getName();
    }

    @Nonnull
    private AuthenticationException authenticationFailed(@Nullable final AuthenticationException lastException,
                                                         final Authentication authentication) {
        final AuthenticationException exception = lastException != null
                ? lastException
                : new ProviderNotFoundException(
                        "No AuthenticationProvider found for " + authentication.getClass().getName());

        // Each failed call except a null authentication publishes exactly one failure event here.
        _eventPublisher.publishAuthenticationFailure(exception, authentication);
        return exception;
    }

    @Nonnull
    public AuthenticationEventPublisher getAuthenticationEventPublisher() {
        return _eventPublisher;
    }

    /**
     * Sets the {@link AuthenticationEventPublisher} used to log development relevant authentication errors and successes
     *
     * @param eventPublisher the event publisher
     */
    public void setAuthenticationEventPublisher(@Nullable final AuthenticationEventPublisher eventPublisher) {
        // A null publisher is only logged, and the previous one stays in use.
        if (eventPublisher != null) {
            _eventPublisher = eventPublisher;
        } else {
            LOGGER.error("AuthenticationEventPublisher cannot be null");
        }
    }

    /**
     * Sets if a success authentication can be cached, so that further authentications of the same user and providertype try to use the same
     * authentication provider first
     *
     * @param cacheSucceeding caching enabled status
     */
    public void setCacheSucceeding(final boolean cacheSucceeding) {
        FAST_ACCESS_MAP.clear();
        _cacheSucceeding = cacheSucceeding;
    }

    /**
     * cache succeeding is enabled by default when more than one AuthenticationProvider is available. If caching succeeding is enabled, a
     * success authentication is cached, so that further authentications of the same user and providertype try to use the same
     * authentication provider first.
     *
     * @return caching succeeding status
     */
    public boolean isCacheSucceeding() {
        return _cacheSucceeding;
    }

    /**
     * Sets the internal provider list
     *
     * @param providers include list
     */
    @Autowired (required = false)
    @SuppressWarnings ("unused")
    public void setInternalProviders(final Collection<JustAuthenticationProvider> providers) {
        // Internal providers always come after the extra ones in getProviders.
        _internalProviders = ImmutableList.copyOf(providers);
    }

    @Override
    public FluentIterable<AuthenticationProvider> getProviders() {
        return FluentIterable.<AuthenticationProvider> from(_extraProviders).append(_internalProviders);
    }


    @ParametersAreNonnullByDefault
    private static final class LoggingEventPublisher implements AuthenticationEventPublisher {

        private static final Joiner JOINER = Joiner.on(' ').skipNulls();
        private static final String PREFIX = "authentication with token";
        private static final String WITH = "with principal:";
        private static final String WITHOUT = "without principal";
        private static final String FAIL_SUFFIX = "failed. {}";
        private static final String OK_SUFFIX = "succeeded";

        @Nonnull
        private String toMessage(final Authentication authentication, @Nullable final AuthenticationException exception) {
            final String name = authentication.getName();
            // The name "jdoe" gives "authentication with token with principal: jdoe failed. {}",
            // with the placeholder filled by the cause when logged. A blank name on success gives
            // "authentication with token without principal succeeded".
            final String mid = StringUtil.isBlank(name) ? WITHOUT : JOINER.join(WITH, name);
            final String suffix = exception == null ? OK_SUFFIX : FAIL_SUFFIX;
            return JOINER.join(PREFIX, mid, suffix);
        }

        @Override
        public void publishAuthenticationFailure(final AuthenticationException exception, final Authentication authentication) {
            // An empty cause only arises with a null exception, which also selects the suffix
            // without a placeholder.
            final String failureCause = exception == null ? "" : "Cause: " + exception.getClass().getName();
            LOGGER.info(this.toMessage(authentication, exception), failureCause);
        }

        @Override
        public void publishAuthenticationSuccess(final Authentication authentication) {
            // The guard skips building the message when debug logging is off.
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(this.toMessage(authentication, null));
            }
        }
    }
}
