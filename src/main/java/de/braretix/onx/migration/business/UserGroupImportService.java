/*
 * Declares the user group import as an import service with a single run method that reports its
 * statistics.
 */
package de.braretix.onx.migration.business;

import de.braretix.onx.migration.business.model.ImportStatistics;

import javax.annotation.Nonnull;

/**
 * Imports user groups and their members.
 */
public interface UserGroupImportService extends ImportService {

  /**
   * Never returns null; throws ImportException when the import can't run.
   */
  @Nonnull
  ImportStatistics importUserGroups() throws ImportException;
}
