/*
 * Calls the news service's internal HTTP endpoints through an injected RestOperations, always
 * appending a fixed path to one configured base URL. The calls are a POST that republishes
 * permissions, a GET on the health endpoint, and a GET on the info endpoint, whose VERSION field
 * is compared with this server's version. isAvailable and hasSameJucoVersion turn failures of
 * checkHealth and getVersion into false: the first does this for any exception, the second only
 * for ServiceException.
 */
package de.braretix.onx.news;

import com.fasterxml.jackson.databind.JsonNode;
import com.ellebex.toro.common.shared.model.ServiceException;

import de.braretix.onx.server.business.JucoServerVersionService;
import de.braretix.onx.server.model.JucoVersion;

import java.util.Objects;

import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestOperations;

@Service
@ParametersAreNonnullByDefault
public class NewsInternalApiConnector {

    private static final Logger LOG = LoggerFactory.getLogger(NewsInternalApiConnector.class);

    /**
     * Each path added below starts with "/", so a base URL that ends in a slash produces a double
     * slash.
     */
    private final String _newsInternalUrl;
    private final RestOperations _restOperations;
    private final String _jucoVersion;

    @Autowired
    public NewsInternalApiConnector(
        @Value("${just-news.internal.url}") final String newsInternalUrl,
        @Qualifier("defaultRestTemplate") final RestOperations restOperations,
        final JucoServerVersionService versionService) {
        this._newsInternalUrl = newsInternalUrl;
        this._restOperations = restOperations;
        // Read once at construction, so hasSameJucoVersion compares against this value for the
        // whole life of the bean.
        this._jucoVersion = versionService.getCurrentVersion();
    }

    public void republishAllPermissions() {
        try {
            LOG.debug("Send POST request to republish news permissions.");
            // Sends no body and ignores the returned Location; a RestClientException is only
            // logged, so the caller never learns that the republish failed.
            _restOperations.postForLocation(_newsInternalUrl + "/republish/permissions", null);
        } catch (final RestClientException exception) {
            LOG.error("Republish news permissions failed!", exception);
        }
    }

    public boolean isAvailable() {
        try {
            checkHealth();
            return true;
        } catch (final Exception e) {
            // Catches every exception, including RestClientExceptions such as connection failures
            // that checkHealth passes through unwrapped.
            return false;
        }
    }

    public String getVersion() {
        try {
            final ResponseEntity<JsonNode> result = _restOperations.getForEntity(_newsInternalUrl + "/monitoring/info", JsonNode.class);
            // A null body makes requireNonNull throw a NullPointerException, and so does a missing
            // VERSION field, because get returns null; a VERSION that is not a text node makes
            // textValue return null.
            return Objects.requireNonNull(result.getBody()).get("VERSION").textValue();
        } catch (final HttpStatusCodeException e) {
            // Only status-code failures become a ServiceException; other RestClientExceptions
            // propagate unchanged.
            throw new ServiceException("News-Service just version request failed. Returned status: " + e.getMessage() + " (" + e.getResponseBodyAsString() + ")");
        }
    }

    public void checkHealth() {
        try {
            // The response is discarded: the check passes whenever this call returns without
            // throwing.
            _restOperations.getForEntity(_newsInternalUrl + "/monitoring/health", JsonNode.class);
        } catch (final HttpStatusCodeException e) {
            throw new ServiceException("News-Service health check returned status: " + e.getMessage() + " (" + e.getResponseBodyAsString() + ")");
        }
    }

    public boolean hasSameJucoVersion() {
        try {
            // A compare result of 0 counts as the same version; a null from getVersion throws a
            // NullPointerException here, and neither that nor a RestClientException is caught,
            // since only ServiceException is handled.
            return JucoVersion.compareWithoutBuildNumber(_jucoVersion, Objects.requireNonNull(getVersion())) == 0;
        } catch (final ServiceException exception) {
            LOG.error("hasSameJucoVersion failed!", exception);
            return false;
        }
    }
}
