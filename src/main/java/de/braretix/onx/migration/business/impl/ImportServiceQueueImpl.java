/*
 * Runs the configured import services one after another, only on the primary cluster node and
 * never twice at once within this instance. startImport guards each run with an atomic flag and
 * hands over to startImportInternal, which executes each enabled service under the process lock
 * and merges their statistics. The first failure, whether counted in the statistics or thrown as
 * ImportException, stops the queue and sets the monitoring status flag to failed; only a run that
 * gets through every service clears it.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;

import de.braretix.common.clock.Clock;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.ImportProcessLockService;
import de.braretix.onx.migration.business.ImportService;
import de.braretix.onx.migration.business.ImportServiceQueue;
import de.braretix.onx.migration.business.model.ImportSettings;
import de.braretix.onx.migration.business.model.ImportStatistics;
import de.braretix.onx.monitoring.business.ImportQueueStatusFlag;
import de.braretix.onx.server.business.ClusterConfiguration;

import jakarta.annotation.Resource;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@ParametersAreNonnullByDefault
@Service
public class ImportServiceQueueImpl implements ImportServiceQueue {
	/** bean name of the queue */
	static final String IMPORT_QUEUE = "importQueue";
	/** Use explicit import logger. */
	private static final Logger IMPORT_LOG = LoggerFactory.getLogger("IMPORTLOG");
	private final Clock _clock;
	private final ClusterConfiguration _clusterConfiguration;
	/**
	 * True while a run is in progress; isRunning reads it, and startImport claims it with
	 * compareAndSet so an overlapping call sees false and only logs an error.
	 */
	private final AtomicBoolean _importRunning = new AtomicBoolean();
	private final ImportProcessLockService _importProcessLockService;
	private final ImportQueueStatusFlag _statusFlag;

	private final Supplier<TenantId> _tenantIdSupplier;
	/**
	 * Empty until setServices is called, so a queue with no injected services processes nothing
	 * and reports success.
	 */
	private ImmutableList<ImportService> _importServices = ImmutableList.of();

	@Autowired
	public ImportServiceQueueImpl(final Clock clock,
		final ClusterConfiguration clusterConfiguration,
		final ImportProcessLockService importProcessLockService,
		final ImportQueueStatusFlag statusFlag,
		@Qualifier(value = "importTenantIdSupplier")
		final Supplier<TenantId> tenantIdSupplier) {

		_clock = clock;
		_clusterConfiguration = clusterConfiguration;
		_importProcessLockService = importProcessLockService;
		_statusFlag = statusFlag;
		_tenantIdSupplier = tenantIdSupplier;
	}

	@Resource(name = IMPORT_QUEUE)
	public void setServices(final Iterable<? extends ImportService> importServices) {
		// Snapshot copy: later changes to the injected iterable do not reach the queue, and the
		// order given here is the execution order.
		_importServices = ImmutableList.copyOf(importServices);
	}

	@Override
	public boolean isRunning() {
		return _importRunning.get();
	}

	@Override
	public void startImport() {
		final boolean primary = _clusterConfiguration.isPrimary();
		// Non-primary nodes return silently, leaving both the running flag and the status flag
		// untouched.
		if (primary) {
			if (_importRunning.compareAndSet(false, true)) {
				try {
					startImportInternal();
				} finally {
					// we do not reset the flag before we are really finished
					_importRunning.set(false);
				}
			} else {
				IMPORT_LOG.error("Import Queue: Cannot start processing of import queue "
					+ "because import is already running.");
			}
		}
	}

	@Nonnull
	@VisibleForTesting
	ImportStatistics startImportInternal() {

		// The tenant is resolved once per run and shared by every service through a single
		// ImportSettings.
		final TenantId tenantId = _tenantIdSupplier.get();
		final ImportSettings settings = new ImportSettings(tenantId);
		ImportStatistics overallStatistics = new ImportStatistics(_clock.now());

		// Includes disabled services, because they are only skipped inside the loop.
		final int totalImports = _importServices.size();
		IMPORT_LOG.info(
			"Import Queue: Start processing import queue with {} import services.", totalImports);
		for (final ImportService importService : _importServices) {
			try {
				if (importService.isEnabled()) {
					// Only the service's own import runs inside the process lock; an
					// ImportException thrown from acquireAndExecute is handled by the catch below.
					final ImportStatistics statistics =
						_importProcessLockService.acquireAndExecute(
							() -> importService.doImport(settings));
					// The merged statistics replace the running total that is checked and returned
					// below.
					overallStatistics = overallStatistics.merge(statistics);
				} else {
					overallStatistics.incSkippedImports();
					IMPORT_LOG.info("Import Queue: Skipping disabled import service '{}'.",
						importService.getClass().getCanonicalName());
				}

				// Checked after every service, enabled or not. Example: with services A and B, if
				// A reports one failed import the flag is set and B never starts.
				if (overallStatistics.getFailedImports() > 0) {
					_statusFlag.setFailed(true);
					IMPORT_LOG.error("Import Queue: A fatal error occurred "
							+ "while executing the importService '{}'. All subsequent imports "
							+ "will be aborted. {}", importService.getClass().getCanonicalName(),
						overallStatistics.toString());
					return overallStatistics;
				}

			} catch (ImportException e) {
				// do not proceed with further import since one import failed
				_statusFlag.setFailed(true);
				// The thrown failure is counted here so the returned statistics show it just as a
				// reported failure would.
				overallStatistics.incFailedImports();
				IMPORT_LOG.error("Import Queue: A fatal error occurred while "
					+ "acquiring the process lock for '" + importService.getClass()
						.getCanonicalName()
					+ "'. All subsequent imports will be aborted. " + overallStatistics, e);
				return overallStatistics;
			}
		}
		// Reached only when every service ran or was skipped without failure, so this is the one
		// place the failed flag is cleared.
		_statusFlag.setFailed(false);
		if (overallStatistics.getSkippedImports() == 0) {
			IMPORT_LOG.info("Import Queue: All imports finished successfully.");
		} else {
			IMPORT_LOG.info("Import Queue: Finished. Skipped {} imports, because they are disabled.",
				overallStatistics.getSkippedImports());
		}
		return overallStatistics;
	}

}
