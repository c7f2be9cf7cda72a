/*
 * Republishes the attributes of all profiles through the profile attribute changes publisher, tied
 * to version 11.0.0. preconditionsMet defers entirely to the publisher's ready flag, and process
 * is a single call to the same publisher. Both the check and the work therefore go through one
 * injected collaborator.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.profile.business.ProfileAttributesChangesPublisher;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class PublishAllProfileAttributesUpdateProcessor implements JucoServerVersionUpdateProcessor {
	
	private final ProfileAttributesChangesPublisher _profileAttributesChangesPublisher;
	
	@Autowired
	public PublishAllProfileAttributesUpdateProcessor(
			final ProfileAttributesChangesPublisher profileAttributesChangesPublisher) {
		_profileAttributesChangesPublisher = profileAttributesChangesPublisher;
	}
	
	@Override
	public JucoVersionUpdateProcess getProcessType() {
		return JucoVersionUpdateProcess.PUBLISH_PROFILE_ATTRIBUTES;
	}
	
	@Override
	public UpdateBehaviour getUpdateBehaviour() {
		return UpdateBehaviour.onceOnPrimaryForVersion(this, "11.0.0");
	}
	
	@Override
	public boolean preconditionsMet() {
		// No version comparison is made here; unlike the steps that compare a remote service's
		// version, this one is gated by readiness alone.
		return _profileAttributesChangesPublisher.ready();
	}
	
	@Override
	public void process() {
		_profileAttributesChangesPublisher.publishAllForProfiles();
	}
	
	@Override
	public int getProcessorVersion() {
		return 5;
	}
}
