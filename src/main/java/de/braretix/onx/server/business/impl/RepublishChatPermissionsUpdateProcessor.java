/*
 * Has the chat service republish all permissions, tied to version 24.5.0. It runs only when the
 * chat connector is available and reports exactly the server's current version. process is that
 * one publish call.
 */
package de.braretix.onx.server.business.impl;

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
public class RepublishChatPermissionsUpdateProcessor implements JucoServerVersionUpdateProcessor {
	
	private final ChatServiceInternalApiConnector _chatConnector;
	private final JucoServerVersionService _jucoServerVersionService;
	
	@Autowired
	RepublishChatPermissionsUpdateProcessor(final ChatServiceInternalApiConnector chatConnector,
			final JucoServerVersionService jucoServerVersionService) {
		_chatConnector = chatConnector;
		_jucoServerVersionService = jucoServerVersionService;
	}
	
	@Override
	public JucoVersionUpdateProcess getProcessType() {
		return JucoVersionUpdateProcess.REPUBLISH_CHAT_PERMISSIONS;
	}
	
	@Override
	public UpdateBehaviour getUpdateBehaviour() {
		return UpdateBehaviour.onceOnPrimaryForVersion(this, "24.5.0");
	}
	
	@Override
	public boolean preconditionsMet() {
		// The chat version is fetched only after isAvailable returned true. The server's current
		// version must equal it as a string, so 24.5.0 on both sides passes and 24.5.0 against
		// 24.4.1 fails.
		return _chatConnector.isAvailable() && _jucoServerVersionService.getCurrentVersion()
				.equals(_chatConnector.getVersion());
	}
	
	@Override
	public void process() {
		_chatConnector.publishAllPermissions();
	}
	
	@Override
	public int getProcessorVersion() {
		return 2;
	}
	
}
