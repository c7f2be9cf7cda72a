/*
 * Import service for persons that adds importPersons, which, unlike doImport, declares
 * ImportException.
 */
package de.braretix.onx.migration.business;

import de.braretix.onx.migration.business.model.ImportSettings;
import de.braretix.onx.migration.business.model.ImportStatistics;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service to import persons from various import modules.
 */
public interface PersonImportService extends ImportService {

  /**
   * Interface fields are implicitly public static final, so every implementation shares this one
   * logger, named "IMPORTLOG" and not named after a class.
   */
  Logger IMPORT_LOG = LoggerFactory.getLogger("IMPORTLOG");

  @Nonnull
  ImportStatistics importPersons(@Nonnull final ImportSettings importSettings) throws ImportException;

}
