package de.braretix.onx.migration.business;

/**
 * A data provider that reads a CSV file.
 */
public interface CSVImportDataProvider {

  /**
   * The configured file name; tenant-dependent imports derive the tenant's file from it.
   */
  String getCsvFilename();
}
