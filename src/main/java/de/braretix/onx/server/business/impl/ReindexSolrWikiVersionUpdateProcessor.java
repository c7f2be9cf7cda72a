/*
 * Reindexes the WIKI search index, tied to version 12.1. Its only gate is search availability, and
 * no version is compared. When search is down, preconditionsMet logs a warning and returns false;
 * otherwise it returns true and process rebuilds the wiki index.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.search.business.SearchInternalApiConnector;
import de.braretix.onx.search.shared.model.SearchIndexType;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class ReindexSolrWikiVersionUpdateProcessor implements JucoServerVersionUpdateProcessor {
	
	private static final Logger LOG = LoggerFactory.getLogger(ReindexSolrWikiVersionUpdateProcessor.class);
	
	private final SearchInternalApiConnector _searchInternalApiConnector;
	
	@Autowired
	public ReindexSolrWikiVersionUpdateProcessor(final SearchInternalApiConnector searchInternalApiConnector) {
		_searchInternalApiConnector = searchInternalApiConnector;
	}
	
	@Override
	public int getProcessorVersion() {
		return 1;
	}
	
	@Override
	public JucoVersionUpdateProcess getProcessType() {
		return JucoVersionUpdateProcess.REINDEX_SOLR_WIKI;
	}
	
	@Override
	public UpdateBehaviour getUpdateBehaviour() {
		return UpdateBehaviour.onceOnPrimaryForVersion(this, "12.1");
	}
	
	@Override
	public boolean preconditionsMet() {
		if (!_searchInternalApiConnector.isAvailable()) {
			// The warning is written on every call that finds search unavailable, so repeated
			// checks each add a log line. The check has no other side effect.
			LOG.warn("Reindexing wiki in search not possible. Search Service is not ready. We will retry it later.");
			return false;
		}
		return true;
	}
	
	@Override
	public void process() {
		// Only WIKI is rebuilt, and no other index type is touched.
		_searchInternalApiConnector.reindex(SearchIndexType.WIKI);
	}
	
}
