/*
 * Talks to the wiki's internal HTTP API through an injected RestOperations, building each request
 * URL by appending a fixed endpoint to a configured base URL. Publishing permissions posts to one
 * endpoint and turns a RestClientException into a logged ServiceException. available and
 * checkHealth both GET the same health endpoint: the first maps a client error to false, the
 * second to a ServiceException carrying that error's message. A response returned without an
 * exception counts as healthy, and its body is not inspected.
 */
package de.braretix.onx.wiki.business.impl;

import com.ellebex.toro.common.shared.model.ServiceException;

import de.braretix.onx.wiki.business.WikiInternalApiConnector;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestOperations;

@Service
@ParametersAreNonnullByDefault
public class WikiInternalApiConnectorImpl implements WikiInternalApiConnector {
    private static final Logger LOGGER = LoggerFactory.getLogger(WikiInternalApiConnectorImpl.class);
    private final String _wikiInternalApiUrl;
    private final RestOperations _restTemplate;

    /**
     * The base URL comes from the just-wiki.internalApi.url property, whose placeholder has no
     * default, and the template is the bean qualified as defaultRestTemplate.
     */
    @Autowired
    public WikiInternalApiConnectorImpl(@Value("${just-wiki.internalApi.url}") final String wikiInternalApiUrl,
                                        @Qualifier("defaultRestTemplate") final RestOperations restTemplate) {
        this._wikiInternalApiUrl = wikiInternalApiUrl;
        this._restTemplate = restTemplate;
    }

    @Override
    public void publishAllWikiPermissions() {
        try {
            // The POST sends no body, and the returned Location is ignored.
            this._restTemplate.postForLocation(this._wikiInternalApiUrl + "/publish/permissions", null);
        } catch (RestClientException e) {
            // logAndThrow returns the exception rather than throwing it, so this throw is what
            // ends the method, and the caller gets a ServiceException with the client error as its
            // cause.
            throw logAndThrow("Failed to publish all permissions.", e);
        }
    }

    @Override
    public boolean available() {
        try {
            // The body is read as a String and discarded; only whether the call throws matters.
            this._restTemplate.getForObject(this._wikiInternalApiUrl + "/monitoring/health", String.class);
            return true;
        } catch (RestClientException e) {
            // The error is logged with its cause and swallowed, so the no-exception promise covers
            // RestClientException; other runtime exceptions would still propagate.
            LOGGER.error("Failed get the status of the internal wiki api", e);
            return false;
        }
    }

    @Override
    public void checkHealth() {
        try {
            this._restTemplate.getForObject(this._wikiInternalApiUrl + "/monitoring/health", String.class);
        } catch (RestClientException e) {
            // Nothing is logged here, and the original exception is not kept as the cause, only
            // its message.
            throw new ServiceException("Wiki health check returned status: " + e.getMessage());
        }
    }

    @Nonnull
    private static ServiceException logAndThrow(final String msg, @Nullable final Throwable e) {
        LOGGER.error(msg, e);
        return new ServiceException(msg + "See log for more details.", e);
    }
}
