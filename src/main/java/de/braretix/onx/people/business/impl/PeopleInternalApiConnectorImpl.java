/*
 * Spring service that calls a people service's internal REST API to trigger group publishing and
 * reindexing, check reachability, read the remote version and compare it with the local server
 * version. Every request is the configured base URL plus a fixed path, sent through the injected
 * RestOperations. Publish, reindex and version failures are logged and rethrown as
 * ServiceException, while the status check turns them into false. hasSameJucoVersion builds on
 * getPeopleVersion and maps its failure to false.
 */
package de.braretix.onx.people.business.impl;

import com.ellebex.toro.common.shared.model.ServiceException;

import de.braretix.onx.people.business.PeopleInternalApiConnector;
import de.braretix.onx.server.business.JucoServerVersionService;
import de.braretix.onx.server.model.JucoVersion;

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
public class PeopleInternalApiConnectorImpl implements PeopleInternalApiConnector {

  private static final Logger LOGGER = LoggerFactory
      .getLogger(PeopleInternalApiConnectorImpl.class);

  /**
   * Base URL from the just-people.internalApi.url property; paths such as /status are appended by
   * plain concatenation, so a trailing slash here would give a double slash in every request path.
   */
  private final String _peopleInternalApiUrl;

  private final RestOperations _restTemplate;

  private final String _jucoVersion;

  @Autowired
  public PeopleInternalApiConnectorImpl(@Value("${just-people.internalApi.url}") final String peopleInternalApiUrl,
                                        final JucoServerVersionService versionService,
                                        @Qualifier("defaultRestTemplate") final RestOperations restTemplate) {
    _peopleInternalApiUrl = peopleInternalApiUrl;
    // The local version is read once here and kept for every later comparison.
    _jucoVersion = versionService.getCurrentVersion();
    _restTemplate = restTemplate;
  }

  @Override
  public void publishAllUserGroups() {
    try {
      _restTemplate.postForLocation(_peopleInternalApiUrl + "/publish/groups", null);
    } catch (RestClientException e) {
      throw logAndThrow("Failed to publish all user groups.", e);
    }
  }

  @Override
  public void reindexAllUserGroups() {
    try {
      _restTemplate.postForLocation(_peopleInternalApiUrl + "/reindex/groups", null);
    } catch (RestClientException e) {
      throw logAndThrow("Failed to reindex all user groups.", e);
    }
  }

  @Override
  public boolean available() {
    try {
      // Reachability is tested with a POST to /status; any RestClientException is logged and
      // reported as unavailable instead of being thrown.
      _restTemplate.postForLocation(_peopleInternalApiUrl + "/status", null);
      return true;
    } catch (RestClientException e) {
      LOGGER.error("Failed get the status of the internal people api", e);
      return false;
    }
  }

  @Nonnull
  public String getPeopleVersion() {
    try {
      return _restTemplate.getForEntity(_peopleInternalApiUrl + "/version", String.class).getBody();
    } catch (RestClientException e) {
      throw logAndThrow("Failed to load people version.", e);
    }
  }

  @Override
  public boolean hasSameJucoVersion() {
    try {
      String peopleVersion = getPeopleVersion();
      // Build numbers are left out of the comparison, so two versions that differ only in build
      // number still count as equal.
      int compare = JucoVersion.compareWithoutBuildNumber(_jucoVersion, peopleVersion);
      return compare == 0;
    } catch (ServiceException e) {
      // People not reachable -> not available
      return false;
    }
  }

  @Nonnull
  private static ServiceException logAndThrow(final String msg, @Nullable final Throwable e) {
    LOGGER.error(msg, e);
    // Returns the exception instead of throwing it, so callers write throw logAndThrow(...) and
    // the compiler sees each catch branch end.
    return new ServiceException(msg + "See log for more details.", e);
  }
}
