package de.braretix.onx.common.deletion.business;

/**
 * Purges the rows of the shadow tables (and the delete actions) older than the data retention time.
 */
public interface ShadowTablesDeleteProcess {

  void deleteOldRecords();
}
