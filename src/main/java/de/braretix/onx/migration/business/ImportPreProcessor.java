package de.braretix.onx.migration.business;

import de.braretix.onx.migration.shared.server.model.ImportModel;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Runs on each batch of import models before they are imported.
 */
public interface ImportPreProcessor<T extends ImportModel> extends ImportProcessor {

  void process(@Nonnull List<? extends T> importModels);
}
