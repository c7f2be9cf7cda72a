/*
 * Runs several person import services as one import. importPersons takes the import process lock
 * and then calls doImport, which calls doImport on each wrapped service in list order. Their
 * statistics are merged into one result whose start time is the current clock time. Whether this
 * combined import is enabled comes from the migration settings, not from the wrapped services.
 */
package de.braretix.onx.migration.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.migration.MigrationSettings;
import com.google.common.collect.ImmutableList;

import de.braretix.common.clock.Clock;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.ImportProcessLockService;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.business.model.ImportSettings;
import de.braretix.onx.migration.business.model.ImportStatistics;

import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;

@ParametersAreNonnullByDefault
public class MultiplePersonImportServicesImpl implements PersonImportService {
	private final ImmutableList<PersonImportService> _importServices;
	private final Clock _clock;
	private final MigrationSettings _migrationSettings;
	private final ImportProcessLockService _importProcessLockService;

	@Autowired
	public MultiplePersonImportServicesImpl(List<PersonImportService> importServices,
			Clock clock,
			MigrationSettings migrationSettings,
			ImportProcessLockService importProcessLockService) {

		_importProcessLockService = importProcessLockService;
		// The services are copied into an immutable list, so the set and order fixed at injection
		// are the set and order used in every run.
		_importServices = ImmutableList.copyOf(importServices);
		_clock = clock;
		_migrationSettings = migrationSettings;
	}

	@Override
	public ImportStatistics importPersons(ImportSettings settings) throws ImportException {
		return _importProcessLockService.acquireAndExecute(() -> doImport(settings));
	}

	@Override
	public ImportStatistics doImport(ImportSettings importSettings) {
		// The result starts empty and is stamped with the current time; with no wrapped services
		// it is returned unchanged.
		ImportStatistics statistics = new ImportStatistics(_clock.now());

		for (PersonImportService importService : _importServices) {
			ImportStatistics result = importService.doImport(importSettings);
			// The value returned by merge becomes the running total, so each service's result is
			// combined with everything merged before it.
			statistics = statistics.merge(result);
		}

		return statistics;
	}

	@Override
	public boolean isEnabled() {
		return _migrationSettings.isImportPersonsEnabled();
	}
}
