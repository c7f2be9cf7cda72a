package de.braretix.onx.server.business;

import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Records the server version per host and runs the registered update processors once a new version
 * is found.
 */
@ParametersAreNonnullByDefault
public interface JucoServerVersionService {

	void register(JucoServerVersionUpdateProcessor jucoVersionUpdateProcessor);

	/**
	 * Records the current version if it is new and starts the required update processes.
	 */
	void checkJucoVersionUpdate();

	@Nonnull
	String getCurrentVersion();

	boolean isUpdateProcessCompleted(JucoVersionUpdateProcess process);

	boolean hasPreviousVersionBelow(String version);

	boolean getAllUpdateProcessesFinished();
}
