/*
 * Deactivates persons returned by the import mapping lookup for a configured number of days, but
 * only when that feature is enabled in settings. Each candidate is marked as not activated, and a
 * deactivation notice is added to one shared event collector. After the loop the collected server
 * events are posted on the event bus in one call, and the collector is cleared.
 */
package de.braretix.onx.migration.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;

import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.migration.business.PersonImportDeactivationService;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.integration.persistence.PersonImportMappingDAO;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.PersonWriteDataService;

import java.util.Map;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class PersonImportDeactivationServiceImpl implements PersonImportDeactivationService {

	private final Settings _settings;
	private final PersonImportMappingDAO _personImportMappingDAO;
	private final PersonWriteDataService _personWriteDataService;
	private final PersonService _personService;

	private final JCEventBus _eventBus;

	@Autowired
	public PersonImportDeactivationServiceImpl(final Settings settings, final PersonImportMappingDAO personImportMappingDAO,
			final PersonWriteDataService personWriteDataService, PersonService personService, JCEventBus eventBus) {
		_settings = settings;
		_personImportMappingDAO = personImportMappingDAO;
		_personWriteDataService = personWriteDataService;
		_personService = personService;
		_eventBus = eventBus;
	}

	@Override
	public void deactivateNoLongerImportedUsers() {
		if (_settings.isDeactivateNotImportedUsersEnabled()) {
			final int periodInDays = _settings.getDeactivateNotImportedUsersAfterDays();
			// The configured day count is passed straight to the mapping lookup. Only the map's
			// person ids are used below; its string keys are ignored.
			final Map<String, PersonId> candidatesForDeactivation = _personImportMappingDAO.getAllMappingsOlderThan(
					periodInDays);
			final ImportUpdateEventCollector eventCollector = new ImportUpdateEventCollector();

			PersonImportService.IMPORT_LOG
					.info("Found {} users that have not been imported for the past {} days. Deactivating them...", candidatesForDeactivation.size(),
							periodInDays);
			// Each person is written and then notified into the collector; no event goes out until
			// every candidate has been handled.
			candidatesForDeactivation.values().forEach(personId -> {
				PersonImportService.IMPORT_LOG.info("Deactivating user with id {}", personId);
				_personWriteDataService.updatePersonActivated(personId, false);
				_personService.notifyPersonDeactivated(personId, eventCollector);
			});

			publishEvents(eventCollector);
		}

	}

	/**
	 * Clearing after the post means a second call with the same collector does not post the same
	 * events again.
	 */
	protected void publishEvents(final ImportUpdateEventCollector eventCollector) {
		_eventBus.post(eventCollector.getServerEvents());
		eventCollector.clear();
	}
}
