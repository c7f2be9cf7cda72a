/*
 * Supplies stored username/password pairs to the JVM-wide java.net authentication mechanism, so
 * connections to registered external systems can answer authentication challenges. Constructing
 * the bean installs it as the default Authenticator. Credentials go into a concurrent map keyed by
 * protocol, port, host and path, and are looked up from the requesting URL when a challenge
 * arrives.
 */
package de.braretix.onx.integration.business;

import com.google.common.collect.Maps;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.Nonnull;

import org.springframework.stereotype.Service;

/**
 * Simple implementation of an {@link Authenticator} that sets itself as
 * default authenticator and provides some functionality to add external system
 * credentials.
 */
@Service
public class ExternalSystemAuthenticatorImpl extends Authenticator implements ExternalSystemAuthenticator {

    private final ConcurrentMap<String, PasswordAuthentication> _credentials = Maps.newConcurrentMap();


    public ExternalSystemAuthenticatorImpl() {
        Authenticator.setDefault(this);
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        // The requesting URL must produce exactly the key of a registered base URL; a deeper path
        // gives another key, and null means no credentials.
        String key = getKeyForUrl(getRequestingURL());
        return _credentials.get(key);
    }

    @Override
    public void addExternalSystemCredentials(final URL baseUrl, final String username, final String password) {
        String key = getKeyForUrl(baseUrl);
        _credentials.put(key, new PasswordAuthentication(username, password.toCharArray()));
    }

    @Nonnull
    private static final String getKeyForUrl(@Nonnull final URL baseUrl) {
        // The parts are joined without separators; for example, protocol https, port -1 (no
        // explicit port), host h and path /api give https-1h/api.
        return baseUrl.getProtocol() + baseUrl.getPort() + baseUrl.getHost() + baseUrl.getPath();
    }
}
