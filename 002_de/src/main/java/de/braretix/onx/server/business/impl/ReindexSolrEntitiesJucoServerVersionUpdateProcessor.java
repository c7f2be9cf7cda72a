/*
 * Pings the write Solr client as its readiness test, then calls reindexToro on the super-admin
 * service to do the work. A failed ping is logged and reported as false rather than thrown. The
 * behaviour factory binds it to version 11.11, and it overrides the processor version with 2.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.admin.SuperAdminService;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import java.io.IOException;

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
public class ReindexSolrEntitiesJucoServerVersionUpdateProcessor implements
        JucoServerVersionUpdateProcessor {
    private static final Logger LOG =
            LoggerFactory.getLogger(ReindexSolrEntitiesJucoServerVersionUpdateProcessor.class);

    private final SolrClient _writeSolrServer;

    private final SuperAdminService _superAdminService;

    @Autowired
    public ReindexSolrEntitiesJucoServerVersionUpdateProcessor(
            @Qualifier("writeSolrServer")
                    SolrClient writeSolrServer,
            SuperAdminService superAdminService) {
        _superAdminService = superAdminService;
        // The stored client comes from the writeSolrServer qualifier, so the ping targets that
        // bean rather than any other SolrClient in the context.
        _writeSolrServer = writeSolrServer;
    }

    @Override
    public JucoVersionUpdateProcess getProcessType() {
        return JucoVersionUpdateProcess.REINDEX_SOLR_ENTITIES;
    }

    @Override
    public UpdateBehaviour getUpdateBehaviour() {
        return UpdateBehaviour.onceOnPrimaryForVersion(
                this, "11.11");
    }

    @Override
    public boolean preconditionsMet() {
        // Catching RuntimeException along with the checked Solr and I/O exceptions means every
        // failure of the ping is logged and becomes false, never an exception for the caller.
        try {
            _writeSolrServer.ping();
            return true;
        }
        catch (SolrServerException | IOException | RuntimeException e) {
            LOG.warn("Reindexing solr entities not possible. Solr server is not"
                    + " ready ({}). We will retry it later.",
                    e.getMessage());
            return false;
        }
    }

    @Override
    public void process() {
        _superAdminService.reindexToro();
    }

    @Override
    public int getProcessorVersion() {
        return 2;
    }
}
