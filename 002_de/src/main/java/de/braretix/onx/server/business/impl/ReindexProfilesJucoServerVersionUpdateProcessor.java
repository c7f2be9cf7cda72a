/*
 * Checks that the write Solr client answers a ping, then asks the search index service for a full
 * import limited to the profiles filter type. Readiness and work are kept in separate methods, so
 * a caller can learn whether Solr is reachable before starting the import. The class holds no
 * state beyond its two injected collaborators.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.searchnew.business.SearchIndexService;
import de.braretix.onx.searchnew.shared.model.StaticFilterType;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import java.io.IOException;
import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrServerException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class ReindexProfilesJucoServerVersionUpdateProcessor implements
        JucoServerVersionUpdateProcessor {
    private static final Logger LOG =
            LoggerFactory.getLogger(ReindexProfilesJucoServerVersionUpdateProcessor.class);

    private final SolrClient _writeSolrServer;

    private final SearchIndexService _searchIndexService;

    @Autowired
    public ReindexProfilesJucoServerVersionUpdateProcessor(
            SearchIndexService searchIndexService,
            @Qualifier("writeSolrServer")
                    SolrClient writeSolrServer) {
        _searchIndexService = searchIndexService;
        // _writeSolrServer is the client the readiness ping goes to, chosen by the writeSolrServer
        // qualifier on the constructor parameter.
        _writeSolrServer = writeSolrServer;
    }

    @Override
    public JucoVersionUpdateProcess getProcessType() {
        return JucoVersionUpdateProcess.REINDEX_PROFILES_IN_COMMON_CORE;
    }

    @Override
    public UpdateBehaviour getUpdateBehaviour() {
        // Hands this processor and the version string 11.11 to the behaviour factory, binding the
        // update to that server version.
        return UpdateBehaviour.onceOnPrimaryForVersion(
                this, "11.11");
    }

    @Override
    public boolean preconditionsMet() {
        // A successful ping is the only readiness test; a checked Solr or I/O error, or any
        // runtime failure from the client, is logged with its message and turned into false
        // instead of propagating.
        try {
            _writeSolrServer.ping();
            return true;
        }
        catch (SolrServerException | IOException | RuntimeException e) {
            LOG.warn("Reindexing of profiles solr not possible. Solr server is not"
                    + " ready ({}). We will retry it later.",
                            e.getMessage());
            return false;
        }
    }

    @Override
    public void process() {
        // Requests a full import for a one-element set holding only the profiles filter type.
        _searchIndexService.fullImport(
                Set.of(StaticFilterType.PROFILES),
                false);
    }
}
