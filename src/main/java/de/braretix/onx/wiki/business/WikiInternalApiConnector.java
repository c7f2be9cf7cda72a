package de.braretix.onx.wiki.business;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Responsible for all communication to the wiki.
 */
@ParametersAreNonnullByDefault
public interface WikiInternalApiConnector {

    /**
     * Publishes all user permissions to the wiki.
     */
    void publishAllWikiPermissions();

    /**
     * Returns {@code true} if the wiki is available according to its own health data.
     * Will never throw an exception, only returns true or false.
     *
     */
    boolean available();

    /**
     * Check if the wiki server is accessible according to its own health data.
     *
     * @throws ServiceException if something is wrong with the wiki.
     */
    void checkHealth();
}
