/*
 * Reindexes the NEWS search index, tied to version 13.7. preconditionsMet checks the news service
 * for availability and for a matching server version. It then checks only the availability of the
 * search service, whose version is not compared. process rebuilds that single index type.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.news.NewsInternalApiConnector;
import de.braretix.onx.search.business.SearchInternalApiConnector;
import de.braretix.onx.search.shared.model.SearchIndexType;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class ReindexSolrNewsJucoServerVersionUpdateProcessor implements JucoServerVersionUpdateProcessor {
	
	private final NewsInternalApiConnector _newsInternalApiConnector;
	private final SearchInternalApiConnector _searchInternalApiConnector;
	
	@Autowired
	public ReindexSolrNewsJucoServerVersionUpdateProcessor(final NewsInternalApiConnector newsInternalApiConnector,
			final SearchInternalApiConnector searchInternalApiConnector) {
		_searchInternalApiConnector = searchInternalApiConnector;
		_newsInternalApiConnector = newsInternalApiConnector;
	}
	
	@Override
	public int getProcessorVersion() {
		return 1;
	}
	
	@Override
	@Nonnull
	public JucoVersionUpdateProcess getProcessType() {
		return JucoVersionUpdateProcess.REINDEX_SOLR_NEWS;
	}
	
	@Override
	@Nonnull
	public UpdateBehaviour getUpdateBehaviour() {
		return UpdateBehaviour.onceOnPrimaryForVersion(this, "13.7");
	}
	
	@Override
	public boolean preconditionsMet() {
		// Evaluated left to right with short-circuiting, so hasSameJucoVersion is asked only of an
		// available news service. Search availability is checked only once news has passed both
		// checks.
		return _newsInternalApiConnector.isAvailable()
				&& _newsInternalApiConnector.hasSameJucoVersion()
				&& _searchInternalApiConnector.isAvailable();
	}
	
	@Override
	public void process() {
		// The reindex is requested from search, not from news; news only has to be up and current
		// for the step to pass its gate.
		_searchInternalApiConnector.reindex(SearchIndexType.NEWS);
	}
}
