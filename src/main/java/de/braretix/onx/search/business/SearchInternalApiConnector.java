/*
 * Calls an internal search service over HTTP at a configurable base URL. It offers a health probe,
 * a version lookup, and POST requests that start reindexing of all types or of the search types
 * grouped under one SearchIndexType. isAvailable wraps checkHealth and reports any exception as
 * false. checkHealth and version rethrow HTTP status errors as ServiceException; the reindex calls
 * catch nothing.
 */
package de.braretix.onx.search.business;

import com.fasterxml.jackson.databind.JsonNode;
import com.ellebex.toro.common.shared.model.ServiceException;

import de.braretix.onx.search.shared.model.SearchIndexType;

import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestOperations;

@Service
@ParametersAreNonnullByDefault
public class SearchInternalApiConnector {

    private static final Logger LOG = LoggerFactory.getLogger(SearchInternalApiConnector.class);

    private final String _searchBaseUrl;
    private final RestOperations _restOperations;

    /**
     * Paths are appended directly to the base URL, so a base URL ending in "/" yields "//" in
     * every request path. The default applies only when the property is absent.
     */
    @Autowired
    public SearchInternalApiConnector(@Value("${just.search.service.baseUrl:http://localhost:8002/search}") final String searchBaseUrl,
                                      @Qualifier("defaultRestTemplate") final RestOperations restOperations) {
        _searchBaseUrl = searchBaseUrl;
        _restOperations = restOperations;
    }

    public void checkHealth() {
        try {
            // The JSON body is read and then discarded; a call that completes without an exception
            // counts as healthy.
            _restOperations.getForEntity(_searchBaseUrl + "/internal/monitoring/health", JsonNode.class);
        } catch (final HttpStatusCodeException e) {
            // The exception message carries the status, and the response body is appended for
            // diagnosis.
            throw new ServiceException("Search-Service health check returned status: " + e.getMessage() + " (" + e.getResponseBodyAsString() + ")");
        }
    }

    public boolean isAvailable() {
        boolean available;
        try {
            checkHealth();
            available = true;
        } catch (Exception e) {
            available = false;
        }
        return available;
    }

    public String version() {
        try {
            // getBody() can be null when the service answers with an empty body.
            return _restOperations.getForEntity(_searchBaseUrl + "/internal/version", String.class).getBody();
        } catch (final HttpStatusCodeException e) {
            throw new ServiceException("Search-Service just version request failed. Returned status: " + e.getMessage() + " (" + e.getResponseBodyAsString() + ")");
        }
    }

    public void reindexAll() {
        LOG.debug("Send POST request to reindex all types.");
        _restOperations.postForLocation(_searchBaseUrl + "/internal/reindexAll", null);
        LOG.info("Send Reindex all types to internal search api successfully.");
    }

    public void reindex(final SearchIndexType searchIndexType) {
        LOG.debug("Send POST request to reindex types {}.", searchIndexType.getSearchTypes());
        // One POST is sent per search type, in list order; DRIVE, for example, posts to
        // /internal/reindex/DRIVE_SHARE, then DRIVE_FOLDER, then DRIVE_FILE. If one request
        // throws, the rest are not sent and the info log is skipped.
        searchIndexType.getSearchTypes()
                .forEach(searchType -> _restOperations.postForLocation(_searchBaseUrl + "/internal/reindex/" + searchType, null));
        LOG.info("Send Reindex type {} to internal search api successfully.", searchIndexType.getSearchTypes());
    }
}
