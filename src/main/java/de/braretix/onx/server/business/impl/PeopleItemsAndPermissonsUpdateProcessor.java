/*
 * Registers a Spring service that republishes all user groups and then reindexes them through the
 * people connector, tied to the version string 11.0.0. The step may run only when preconditionsMet
 * reports the people service reachable and on the same version. process then makes both connector
 * calls in that order.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.people.business.PeopleInternalApiConnector;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class PeopleItemsAndPermissonsUpdateProcessor implements JucoServerVersionUpdateProcessor {
	
	private final PeopleInternalApiConnector _peopleConnector;
	
	@Autowired
	PeopleItemsAndPermissonsUpdateProcessor(final PeopleInternalApiConnector peopleConnector) {
		_peopleConnector = peopleConnector;
	}
	
	@Override
	public JucoVersionUpdateProcess getProcessType() {
		return JucoVersionUpdateProcess.PUBLISH_PEOPLE_ITEMS_AND_PERMISSIONS;
	}
	
	@Override
	public UpdateBehaviour getUpdateBehaviour() {
		return UpdateBehaviour.onceOnPrimaryForVersion(this, "11.0.0");
	}
	
	@Override
	public boolean preconditionsMet() {
		// The && short-circuits, so the version comparison is only asked of a service that
		// reported itself available.
		return _peopleConnector.available() && _peopleConnector.hasSameJucoVersion();
	}
	
	@Override
	public void process() {
		_peopleConnector.publishAllUserGroups();
		// Reached only after publishing returned normally; if publishAllUserGroups throws, no
		// reindex is started.
		_peopleConnector.reindexAllUserGroups();
	}
	
	@Override
	public int getProcessorVersion() {
		return 17;
	}
}
