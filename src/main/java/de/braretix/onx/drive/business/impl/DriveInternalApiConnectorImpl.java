/*
 * Forwards maintenance commands to an internal Drive HTTP API through Spring RestOperations, each
 * by appending a fixed path to one configured base URL. The four command methods send a POST with
 * no body and ignore the returned location. A RestClientException from those methods is logged and
 * rethrown as a ServiceException. The status check instead turns such a failure into false, so
 * callers can probe availability without catching anything.
 */
package de.braretix.onx.drive.business.impl;

import com.ellebex.toro.common.shared.model.ServiceException;

import de.braretix.onx.drive.business.DriveInternalApiConnector;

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
public class DriveInternalApiConnectorImpl implements DriveInternalApiConnector {
	private static final Logger LOGGER = LoggerFactory.getLogger(DriveInternalApiConnectorImpl.class);

	private final String _driveInternalApiUrl;
	private final RestOperations _restTemplate;

	/**
	 * The base URL is read from the just-drive.internalApi.url property, and paths such as /status
	 * are concatenated to it as they are.
	 */
	@Autowired
	public DriveInternalApiConnectorImpl(@Value("${just-drive.internalApi.url}") final String driveInternalApiUrl,
			@Qualifier("defaultRestTemplate") final RestOperations restTemplate) {
		_driveInternalApiUrl = driveInternalApiUrl;
		_restTemplate = restTemplate;
	}

	@Override
	public void reindexDriveMetadata() {
		try {
			_restTemplate.postForLocation(this._driveInternalApiUrl + "/reindexMetadata", null);
		} catch (final RestClientException e) {
			throw logAndThrow("Failed to reindex drive metadata", e);
		}
	}

	@Override
	public boolean isAvailable() {
		try {
			// The response body is discarded, so only whether the GET throws decides the result.
			// Exceptions other than RestClientException are not caught and propagate to the
			// caller.
			_restTemplate.getForObject(this._driveInternalApiUrl + "/status", String.class);
		} catch (final RestClientException e) {
			LOGGER.error("Failed get the status of the internal drive api", e);
			return false;
		}
		return true;
	}

	@Override
	public void publishDrivePermissions() {
		try {
			_restTemplate.postForLocation(this._driveInternalApiUrl + "/publishDrivePermissions", null);
		} catch (final RestClientException e) {
			throw logAndThrow("Failed to publish all drive permissions.", e);
		}
	}

	@Override
	public void publishAllChanges() {
		try {
			_restTemplate.postForLocation(this._driveInternalApiUrl + "/publishAllChanges", null);
		} catch (final RestClientException e) {
			throw logAndThrow("Failed to publish all drive changes.", e);
		}
	}

	@Override
	public void runDriveHistoryCompactionJob() {
		try {
			_restTemplate.postForLocation(this._driveInternalApiUrl + "/runDriveHistoryCompactionJob", null);
		} catch (final RestClientException e) {
			throw logAndThrow("Failed to run job to compact drive history.", e);
		}
	}

	/**
	 * Returns the exception instead of throwing it, so callers write throw logAndThrow(...) and
	 * the compiler sees the catch block end there. The cause may be null.
	 */
	@Nonnull
	private static ServiceException logAndThrow(final String msg, final @Nullable Throwable e) {
		LOGGER.error(msg, e);
		return new ServiceException(msg + "See log for more details.", e);
	}
}
