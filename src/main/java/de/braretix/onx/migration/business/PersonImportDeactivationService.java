package de.braretix.onx.migration.business;

/**
 * Deactivates imported persons that the import no longer delivers.
 */
public interface PersonImportDeactivationService {

  void deactivateNoLongerImportedUsers();
}
