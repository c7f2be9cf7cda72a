/*
 * Spring service that asks the person service to clean up profile images of deleted users, tied to
 * version 24.5.0. It defines no preconditionsMet of its own, so the interface default decides when
 * it may run. Its single process call does all the work.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class ProfileImageCleanupUpdateProcessor implements JucoServerVersionUpdateProcessor {
	
	private final PersonService _personService;
	
	@Autowired
	ProfileImageCleanupUpdateProcessor(final PersonService profileService) {
		_personService = profileService;
	}
	
	@Override
	public JucoVersionUpdateProcess getProcessType() {
		return JucoVersionUpdateProcess.PROFILE_IMAGE_CLEANUP;
	}
	
	@Override
	public UpdateBehaviour getUpdateBehaviour() {
		return UpdateBehaviour.onceOnPrimaryForVersion(this, "24.5.0");
	}
	
	@Override
	public void process() {
		// Any exception thrown by the cleanup leaves process unchanged.
		_personService.cleanupProfileImagesForDeletedUsers();
	}
	
	@Override
	public int getProcessorVersion() {
		return 1;
	}
}
