package de.braretix.onx.migration.business;

import de.braretix.onx.migration.business.impl.ImportUpdateEventCollector;
import de.braretix.onx.migration.shared.server.model.ImportModel;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Runs on each batch of imported models after they were imported.
 */
public interface ImportPostProcessor<T extends ImportModel> extends ImportProcessor {

  void process(@Nonnull List<? extends T> importModels, @Nonnull ImportUpdateEventCollector eventCollector);
}
