/*
 * Publishes every person external id mapping, tied to version 10.3.0 and guarded by the
 * publisher's own readiness check. The publishing happens only when person import is enabled in
 * the settings. Otherwise process finishes without doing anything.
 */
package de.braretix.onx.server.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;

import de.braretix.onx.person.business.PersonExternalIdPublisher;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class PublishAllPersonExternalIdMappingsUpdateProcessor implements JucoServerVersionUpdateProcessor {
	
	private static final Logger LOG = LoggerFactory.getLogger(PublishAllPersonExternalIdMappingsUpdateProcessor.class);
	private final PersonExternalIdPublisher _personExternalIdPublisher;
	/**
	 * Consulted only inside process, not in preconditionsMet, so a disabled import does not hold
	 * the step back. It lets process complete as a no-op instead.
	 */
	private final Settings _settings;
	
	@Autowired
	public PublishAllPersonExternalIdMappingsUpdateProcessor(final PersonExternalIdPublisher personExternalIdPublisher,
			final Settings settings) {
		_personExternalIdPublisher = personExternalIdPublisher;
		_settings = settings;
	}
	
	@Override
	public JucoVersionUpdateProcess getProcessType() {
		return JucoVersionUpdateProcess.PUBLISH_PERSON_EXTERNAL_IDS;
	}
	
	@Override
	public UpdateBehaviour getUpdateBehaviour() {
		return UpdateBehaviour.onceOnPrimaryForVersion(this, "10.3.0");
	}
	
	@Override
	public int getProcessorVersion() {
		return 1;
	}
	
	@Override
	public boolean preconditionsMet() {
		return _personExternalIdPublisher.ready();
	}
	
	@Override
	public void process() {
		// With import disabled this branch is skipped, and process returns normally without
		// throwing.
		if (_settings.isImportPersonsEnabled()) {
			_personExternalIdPublisher.publishAllMappings();
		}
	}
}
