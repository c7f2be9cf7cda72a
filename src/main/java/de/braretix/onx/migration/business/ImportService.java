/*
 * Runs an import for the given settings and returns its statistics. Implementations count as
 * enabled unless they override isEnabled.
 */
package de.braretix.onx.migration.business;

import de.braretix.onx.migration.business.model.ImportSettings;
import de.braretix.onx.migration.business.model.ImportStatistics;

import javax.annotation.Nonnull;

public interface ImportService {

  @Nonnull
  ImportStatistics doImport(@Nonnull final ImportSettings importSettings);

  default boolean isEnabled() {
    return true;
  }

}
