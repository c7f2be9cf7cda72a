/*
 * Lifecycle contract for import processors: init receives the import settings and shutdown cleans
 * up, and both default to doing nothing. The nested functional interface loads extra data for a
 * batch of import models.
 */
package de.braretix.onx.migration.business;

import de.braretix.onx.migration.business.model.ImportSettings;
import de.braretix.onx.migration.shared.server.model.ImportModel;

import java.util.List;

import javax.annotation.Nonnull;

public interface ImportProcessor {

  default void init(final @Nonnull ImportSettings importSettings) {
    // do initialization
  }

  default void shutdown() {
    // do clean up
  }

  @FunctionalInterface
  interface ImportDataProvider<I extends ImportModel, P> {

    @Nonnull
    Iterable<P> getAdditionalImportDataFor(@Nonnull final List<? extends I> importModels) throws ImportException;
  }

}
