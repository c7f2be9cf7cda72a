package de.braretix.onx.integration.business;

import java.net.URL;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Keeps credentials for external systems, handed out to the JVM's HTTP connections to their URLs.
 */
@ParametersAreNonnullByDefault
public interface ExternalSystemAuthenticator {

    void addExternalSystemCredentials(URL baseUrl, String username, String password);
}
