/*
 * Runs the chat reindex through the super-admin service only when the chat service is reachable
 * and reports the same version as this server's current version. The behaviour factory binds it to
 * version 13.2, and it overrides the processor version with 7. No state is kept besides the three
 * injected services.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.admin.SuperAdminService;
import de.braretix.onx.chat.business.ChatServiceInternalApiConnector;
import de.braretix.onx.server.business.JucoServerVersionService;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Triggers a chat reindex once a running Chat-Service has the same version.
 */
@Service
@ParametersAreNonnullByDefault
public class ReindexSolrChatJucoServerVersionUpdateProcessor implements JucoServerVersionUpdateProcessor {

    private final SuperAdminService _superAdminService;
    private final ChatServiceInternalApiConnector _chatServiceInternalApiConnector;
    private final JucoServerVersionService _jucoServerVersionService;

    @Autowired
    public ReindexSolrChatJucoServerVersionUpdateProcessor(
        SuperAdminService superAdminService,
        ChatServiceInternalApiConnector chatServiceInternalApiConnector,
        JucoServerVersionService jucoServerVersionService) {
        _superAdminService = superAdminService;
        _chatServiceInternalApiConnector = chatServiceInternalApiConnector;
        _jucoServerVersionService = jucoServerVersionService;
    }

    @Override
    public int getProcessorVersion() {
        return 7;
    }

    @Override
    public JucoVersionUpdateProcess getProcessType() {
        return JucoVersionUpdateProcess.REINDEX_SOLR_CHAT;
    }

    @Override
    public UpdateBehaviour getUpdateBehaviour() {
        return UpdateBehaviour.onceOnPrimaryForVersion(
            this, "13.2");
    }
    
    @Override
    public boolean preconditionsMet() {
        // isAvailable is evaluated first, so getVersion is queried only on a reachable chat
        // service; equals is called on the server's version, so a mismatch such as 13.2 against
        // 13.1, or a null from the connector, gives false.
        return _chatServiceInternalApiConnector.isAvailable() && _jucoServerVersionService.getCurrentVersion().equals(_chatServiceInternalApiConnector.getVersion());
    }

    @Override
    public void process() {
        _superAdminService.reindexChat();
    }
}
