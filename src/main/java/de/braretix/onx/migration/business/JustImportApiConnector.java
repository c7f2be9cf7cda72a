package de.braretix.onx.migration.business;

/**
 * Connection to the internal API of the import service.
 */
public interface JustImportApiConnector {

  void checkHealth();
}
