package de.braretix.onx.server.business;

import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import javax.annotation.Nonnull;

/**
 * Which update process a processor performs, and in which version of the processor. A processor
 * with a higher version than the last completed run is run again.
 */
public interface JucoVersionUpdateProcessInfo {

	@Nonnull
	JucoVersionUpdateProcess getProcessType();

	default int getProcessorVersion() {
		return 1;
	}

	@Nonnull
	default String asVersionString() {
		return getProcessType() + " v" + getProcessorVersion();
	}
}
