/*
 * Decides whether an update process should run on the current host, based only on that host's own
 * execution history. It applies when this host has no recorded run of the process type, or only a
 * run with a lower processor version, and the minimum version is not above the current version. As
 * a result, each node runs the process once for each processor version. Equality and hash depend
 * on the minimum version and the process.
 */
package de.braretix.onx.server.business;

import com.google.common.base.Objects;
import com.google.common.base.Optional;

import de.braretix.onx.server.integration.persistence.model.DBJucoVersionUpdateProcess;
import de.braretix.onx.server.model.ComparableVersion;

import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ParametersAreNonnullByDefault
public final class ApplyOnceOnAllNodesUpdateBehaviour implements UpdateBehaviour {
	
	private static final Logger LOG = LoggerFactory.getLogger(ApplyOnceOnAllNodesUpdateBehaviour.class);
	
	private final String _minVersionToApplyFor;
	private final JucoVersionUpdateProcessInfo _process;

	ApplyOnceOnAllNodesUpdateBehaviour(final JucoVersionUpdateProcessInfo process, final String minVersionToApplyFor) {
		_process = process;
		_minVersionToApplyFor = minVersionToApplyFor;
	}

	@Override
	public boolean applyForNewVersion(final String currentVersion, final UpdateProcessInformationProvider infoProvider) {
		final Optional<DBJucoVersionUpdateProcess> lastExecution = infoProvider.getLastExecutionOnCurrentHost(_process.getProcessType());
		// Example: the process has processor version 3 and this host last ran version 2, so the
		// history test passes; the result is then true only if the minimum version compares at or
		// below currentVersion.
		final boolean applyForNewVersion = (!lastExecution.isPresent() 
				|| lastExecution.get().getProcessorVersion() < _process.getProcessorVersion())
				&& new ComparableVersion(_minVersionToApplyFor).compareTo(new ComparableVersion(currentVersion)) <= 0;

		if (applyForNewVersion) {
		    LOG.info("Update process {} was not executed yet on this host and will be applied for version {}.", _process.asVersionString(), currentVersion);
		}
		
		return applyForNewVersion;
	}
	
	@Override
	public boolean equals(final Object obj) {
	    return this == obj || obj != null && obj instanceof ApplyOnceOnAllNodesUpdateBehaviour &&
	            Objects.equal(_minVersionToApplyFor, ((ApplyOnceOnAllNodesUpdateBehaviour) obj)._minVersionToApplyFor) &&
	            Objects.equal(_process, ((ApplyOnceOnAllNodesUpdateBehaviour) obj)._process);
	}
	
	@Override
	public int hashCode() {
	    // XOR with the class name hash keeps this hash apart from other behaviour classes that
	    // hold equal fields.
	    return getClass().getName().hashCode() ^ Objects.hashCode(_minVersionToApplyFor, _process);
	}

}
