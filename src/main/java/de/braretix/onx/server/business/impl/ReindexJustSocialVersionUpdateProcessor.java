/*
 * Asks the search service to reindex everything in one call, tied to version 24.12. It may run
 * only while the search connector is available and reports a version equal to the server's current
 * version. process itself makes no further checks.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.search.business.SearchInternalApiConnector;
import de.braretix.onx.server.business.JucoServerVersionService;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class ReindexJustSocialVersionUpdateProcessor implements JucoServerVersionUpdateProcessor {
	
	private final SearchInternalApiConnector _searchInternalApiConnector;
	private final JucoServerVersionService _jucoServerVersionService;
	
	@Autowired
	public ReindexJustSocialVersionUpdateProcessor(final SearchInternalApiConnector searchInternalApiConnector,
			final JucoServerVersionService jucoServerVersionService) {
		_searchInternalApiConnector = searchInternalApiConnector;
		_jucoServerVersionService = jucoServerVersionService;
	}
	
	@Override
	public JucoVersionUpdateProcess getProcessType() {
		return JucoVersionUpdateProcess.REINDEX_JUST_SOCIAL;
	}
	
	@Override
	public UpdateBehaviour getUpdateBehaviour() {
		return UpdateBehaviour.onceOnPrimaryForVersion(this, "24.12");
	}
	
	@Override
	public boolean preconditionsMet() {
		// Availability is tested first, so version() is never called on a search service that
		// reported itself unavailable.
		if (!_searchInternalApiConnector.isAvailable()) {
			return false;
		}
		String searchVersion = _searchInternalApiConnector.version();
		// This is an exact string match: a server at 24.12.3 with search at 24.12.3 passes, while
		// 24.12.2 against 24.12.3 makes preconditionsMet return false.
		return _jucoServerVersionService.getCurrentVersion().equals(searchVersion);
	}
	
	@Override
	public void process() {
		_searchInternalApiConnector.reindexAll();
	}
	
	@Override
	public int getProcessorVersion() {
		return 6;
	}
	
}
