package de.braretix.onx.drive.business;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Parameters are non-null by default. Only isAvailable reports a failure as a return value. The
 * other calls throw.
 */
@ParametersAreNonnullByDefault
public interface DriveInternalApiConnector {
	/**
	 * Call the command endpoint to reindex the drive metadata
	 */
	public void reindexDriveMetadata();

	/**
	 * Check if the internal Drive API is available.
	 *
	 * @return true if the endpoint /status could be called
	 */
	public boolean isAvailable();

	/**
	 * Publish all drive permissions
	 */
	public void publishDrivePermissions();

	/**
	 * Publish all drive changes
	 */
	public void publishAllChanges();

	/**
	 * Runs the drive history compaction job.
	 */
	public void runDriveHistoryCompactionJob();

}
