/*
 * Republishes all wiki permissions through the wiki connector, tied to version 12.2.0. Unlike the
 * chat permission step, it checks only that the wiki service is available and never compares
 * versions.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;
import de.braretix.onx.wiki.business.WikiInternalApiConnector;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class RepublishWikiPermissionsUpdateProcessor implements JucoServerVersionUpdateProcessor {
	
	private final WikiInternalApiConnector _wikiConnector;
	
	@Autowired
	RepublishWikiPermissionsUpdateProcessor(final WikiInternalApiConnector wikiConnector) {
		_wikiConnector = wikiConnector;
	}
	
	@Override
	public JucoVersionUpdateProcess getProcessType() {
		return JucoVersionUpdateProcess.REPUBLISH_WIKI_PERMISSIONS;
	}
	
	@Override
	public UpdateBehaviour getUpdateBehaviour() {
		return UpdateBehaviour.onceOnPrimaryForVersion(this, "12.2.0");
	}
	
	@Override
	public boolean preconditionsMet() {
		// A false result here comes only from the wiki connector's availability flag; no server or
		// search state is consulted.
		return _wikiConnector.available();
	}
	
	@Override
	public void process() {
		// A single call does the whole republish, and any exception from it propagates out of
		// process.
		_wikiConnector.publishAllWikiPermissions();
	}
	
	@Override
	public int getProcessorVersion() {
		return 3;
	}
	
}
