/*
 * Runs an import as a sequence of batches. A subclass supplies the batches through getImportModels
 * and handles each one in processBatch, while configured pre- and post-processors run around every
 * batch and collected update events are published after it. Per import the order is
 * initBeforeImport, init of every processor, the batches, then shutdown of the processors and
 * cleanUpAfterImport. One ImportStatistics object records start and end time and counts successful
 * batches and failures. A failure sends a mail with the tenant id and stops the remaining batches.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import de.braretix.common.clock.Clock;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.mail.business.ImportResultMailService;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.ImportPostProcessor;
import de.braretix.onx.migration.business.ImportPreProcessor;
import de.braretix.onx.migration.business.ImportProcessLockService;
import de.braretix.onx.migration.business.ImportProcessor;
import de.braretix.onx.migration.business.ImportService;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.business.model.ImportSettings;
import de.braretix.onx.migration.business.model.ImportStatistics;
import de.braretix.onx.migration.shared.server.model.ImportModel;
import de.braretix.onx.person.business.PersonService;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public abstract class AbstractImportServiceImpl<T extends ImportModel> implements ImportService {

	protected final PersonService _personService;
	protected final JCEventBus _eventBus;
	protected final Clock _clock;
	protected final ImportProcessLockService _importProcessLockService;
	private final ImportResultMailService _mailService;
	/**
	 * Both lists default to empty and are replaced by the setters. They must be set before
	 * doImport, since initProcessors, the batch steps and shutDownProcessors all read them.
	 */
	private List<? extends ImportPostProcessor<? super T>> _postProcessorList = ImmutableList.of();
	private List<? extends ImportPreProcessor<? super T>> _preProcessorList = ImmutableList.of();

	public AbstractImportServiceImpl(final PersonService personService, final JCEventBus eventBus, final Clock clock,
			final ImportResultMailService importResultMailService,
			final ImportProcessLockService importProcessLockService) {
		_personService = personService;
		_eventBus = eventBus;
		_clock = clock;
		_mailService = importResultMailService;
		_importProcessLockService = importProcessLockService;
	}

	/**
	 * This method is called to do stuff that needs to be done before the import can start.
	 */
	protected abstract void initBeforeImport();

	/**
	 * Gets called after the imports finished. This is the place for clean up!
	 */
	protected abstract void cleanUpAfterImport();

	@Override
	public ImportStatistics doImport(final ImportSettings importSettings) {
		PersonImportService.IMPORT_LOG.info("****** IMPORT STARTED ({}) *********", this.getClass().getSimpleName());
		final ImportStatistics statistics = new ImportStatistics(_clock.now());

		final ImportUpdateEventCollector eventCollector = new ImportUpdateEventCollector();

		if (PersonImportService.IMPORT_LOG.isInfoEnabled()) {
			PersonImportService.IMPORT_LOG.info("* Starting import at " + statistics.getStartTime().toString());
		}

		// initBeforeImport runs outside the try, so if it throws, the processors are not
		// initialised and neither shutDownProcessors nor cleanUpAfterImport runs.
		initBeforeImport();
		try {
			initProcessors(importSettings);
			// Batches are fetched inside the try, so an ImportException or runtime failure while
			// obtaining them is handled like a failure in a batch.
			for (final List<? extends T> importModels : getImportModels(importSettings, statistics)) {
				try {
					if (PersonImportService.IMPORT_LOG.isInfoEnabled()) {
						PersonImportService.IMPORT_LOG.info("Processing import batch of " + importModels.size()
								+ " elements.");
					}

					preProcess(importModels);
					final List<? extends T> toPostProcess = processBatch(importModels, statistics, eventCollector);
					postProcess(toPostProcess, eventCollector);

					// This counter counts batches, not models: three batches of 100 models each
					// leave it at 3.
					statistics.incSuccessfulImports();
				} finally {
					// Events are published even when the batch throws, so whatever was collected
					// before the failure still reaches the bus.
					publishEvents(eventCollector);
				}
			}
		} catch (RuntimeException | ImportException e) {
			// The first failing batch ends the import and raises this counter once. The finally
			// block still shuts down the processors, cleans up and stamps the end time before this
			// statistics object is returned.
			statistics.incFailedImports();
			PersonImportService.IMPORT_LOG.error("Import failed", e);
			_mailService.notifyImportFailed(e.getMessage(), importSettings.getTenantId());
			return statistics;
		} finally {
			shutDownProcessors();

			cleanUpAfterImport();

			statistics.setEndTime(_clock.now());

			if (PersonImportService.IMPORT_LOG.isInfoEnabled()) {
				PersonImportService.IMPORT_LOG.info(statistics.getStatMessage());
			}
			PersonImportService.IMPORT_LOG.info("****** IMPORT FINISHED ({}) *********", this.getClass().getSimpleName());
		}
		return statistics;
	}

	protected void publishEvents(final ImportUpdateEventCollector eventCollector) {
		// Clearing after posting lets one collector be reused across batches without resending
		// earlier events.
		_eventBus.post(eventCollector.getServerEvents());
		eventCollector.clear();
	}

	@Nonnull
	protected abstract List<T> processBatch(List<? extends T> importModels, ImportStatistics statistics,
			ImportUpdateEventCollector eventCollector) throws ImportException;

	protected void initProcessors(final ImportSettings importSettings) {
		// Pre-processors are initialised before post-processors, and shutDownProcessors walks them
		// in the same order.
		for (final ImportProcessor processor : Iterables.concat(_preProcessorList, _postProcessorList)) {
			processor.init(importSettings);
		}
	}

	protected void shutDownProcessors() {
		for (final ImportProcessor processor : Iterables.concat(_preProcessorList, _postProcessorList)) {
			processor.shutdown();
		}
	}

	protected void postProcess(final List<? extends T> importResult, final ImportUpdateEventCollector eventCollector) {
		// Each post-processor has its own try, so a runtime failure in one is logged and the next
		// one still runs. The batch is still counted as successful.
		for (final ImportPostProcessor<? super T> postProcessor : _postProcessorList) {
			try {
				postProcessor.process(importResult, eventCollector);
			} catch (final RuntimeException ex) {
				PersonImportService.IMPORT_LOG.error("Failed to post process batch of import models.", ex);
			}
		}
	}

	protected void preProcess(final List<? extends T> importResult) {
		// The try wraps the whole loop, so the first pre-processor that throws is logged and the
		// remaining pre-processors are skipped for this batch. processBatch still runs afterwards.
		try {
			for (final ImportPreProcessor<? super T> preProcessor : _preProcessorList) {
				preProcessor.process(importResult);
			}
		} catch (final RuntimeException ex) {
			PersonImportService.IMPORT_LOG.error("Failed to pre-process batch of import models.", ex);
		}
	}

	public void setImportPostProcessorList(final List<? extends ImportPostProcessor<? super T>> postProcessorList) {
		_postProcessorList = postProcessorList;
	}

	public void setImportPreProcessorList(final List<? extends ImportPreProcessor<? super T>> preProcessor) {
		_preProcessorList = preProcessor;
	}

	@Nonnull
	protected abstract Iterable<List<T>> getImportModels(final ImportSettings importSettings,
			final ImportStatistics statistics) throws ImportException;

}
