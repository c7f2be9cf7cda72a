/*
 * Reindexes only the CHAT search index, tied to version 25.2. It is gated on the search connector
 * being available and reporting exactly the server's current version. It overrides no
 * getProcessorVersion, so the interface default supplies that value.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.search.business.SearchInternalApiConnector;
import de.braretix.onx.search.shared.model.SearchIndexType;
import de.braretix.onx.server.business.JucoServerVersionService;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class ReindexSolrJustSocialChatJucoServerVersionUpdateProcessor implements JucoServerVersionUpdateProcessor {
	
	private final SearchInternalApiConnector _searchInternalApiConnector;
	private final JucoServerVersionService _jucoServerVersionService;
	
	@Autowired
	public ReindexSolrJustSocialChatJucoServerVersionUpdateProcessor(
			final SearchInternalApiConnector searchInternalApiConnector,
			final JucoServerVersionService jucoServerVersionService) {
		_searchInternalApiConnector = searchInternalApiConnector;
		_jucoServerVersionService = jucoServerVersionService;
	}
	
	@Override
	public JucoVersionUpdateProcess getProcessType() {
		return JucoVersionUpdateProcess.REINDEX_JUST_SOCIAL_CHAT;
	}
	
	@Override
	public UpdateBehaviour getUpdateBehaviour() {
		return UpdateBehaviour.onceOnPrimaryForVersion(this, "25.2");
	}
	
	@Override
	public boolean preconditionsMet() {
		// The && stops at an unavailable search service, so version() is not queried in that case.
		// equals is exact, so 25.2.1 against 25.2.0 returns false.
		return _searchInternalApiConnector.isAvailable()
				&& _jucoServerVersionService.getCurrentVersion().equals(_searchInternalApiConnector.version());
	}
	
	@Override
	public void process() {
		// Only CHAT is rebuilt, and the other index types are left as they are.
		_searchInternalApiConnector.reindex(SearchIndexType.CHAT);
	}
	
}
