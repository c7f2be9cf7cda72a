/*
 * Reindexes the chat core through the super admin service, tied to version 13.2. Its gate,
 * however, looks at the chat service connector, which must be available and report the server's
 * current version. The check and the work use different collaborators, so whatever reindexChatCore
 * depends on is not itself checked here.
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

@Service
@ParametersAreNonnullByDefault
public class ReindexSolrChatJucoServerVersionUpdateProcessor implements JucoServerVersionUpdateProcessor {
	
	private final SuperAdminService _superAdminService;
	private final ChatServiceInternalApiConnector _chatServiceInternalApiConnector;
	private final JucoServerVersionService _jucoServerVersionService;
	
	@Autowired
	public ReindexSolrChatJucoServerVersionUpdateProcessor(final SuperAdminService superAdminService,
			final ChatServiceInternalApiConnector chatServiceInternalApiConnector,
			final JucoServerVersionService jucoServerVersionService) {
		_superAdminService = superAdminService;
		_chatServiceInternalApiConnector = chatServiceInternalApiConnector;
		_jucoServerVersionService = jucoServerVersionService;
	}
	
	@Override
	public int getProcessorVersion() {
		return 8;
	}
	
	@Override
	public JucoVersionUpdateProcess getProcessType() {
		return JucoVersionUpdateProcess.REINDEX_SOLR_CHAT;
	}
	
	@Override
	public UpdateBehaviour getUpdateBehaviour() {
		return UpdateBehaviour.onceOnPrimaryForVersion(this, "13.2");
	}
	
	@Override
	public boolean preconditionsMet() {
		// The short-circuit order means getVersion is only called once isAvailable returned true.
		// The versions must be equal strings: 13.2.0 on both sides passes, and 13.2.0 against
		// 13.1.0 does not.
		return _chatServiceInternalApiConnector.isAvailable()
				&& _jucoServerVersionService.getCurrentVersion().equals(_chatServiceInternalApiConnector.getVersion());
	}
	
	@Override
	public void process() {
		// There is no result handling; an exception from the reindex propagates out of process.
		_superAdminService.reindexChatCore();
	}
}
