/*
 * Decides whether an update process should run, allowing it only on the primary cluster node and
 * judging by the execution history of all hosts. It applies when no host has recorded a run of the
 * process type, or the latest one has a lower processor version, and the minimum version is not
 * above the current version. The process therefore runs once across the whole cluster for each
 * processor version.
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
public final class ApplyOnceOnPrimaryUpdateBehaviour implements UpdateBehaviour {
	
	private static final Logger LOG = LoggerFactory.getLogger(ApplyOnceOnPrimaryUpdateBehaviour.class);
	
	private final String _minVersionToApplyFor;
	private final JucoVersionUpdateProcessInfo _process;

	ApplyOnceOnPrimaryUpdateBehaviour(final JucoVersionUpdateProcessInfo process, final String minVersionToApplyFor) {
		_process = process;
		_minVersionToApplyFor = minVersionToApplyFor;
	}

	@Override
	public boolean applyForNewVersion(final String currentVersion, final UpdateProcessInformationProvider infoProvider) {
		final Optional<DBJucoVersionUpdateProcess> lastExecution = infoProvider.getLastExecutionOnAnyHost(_process.getProcessType());
		// The primary check comes first and short-circuits, so a non-primary node returns false
		// even with no history and never compares versions. Example: a primary node, last run
		// anywhere at processor version 1 and the process at 2, applies if the version test
		// passes.
		final boolean applyForNewVersion = infoProvider.getClusterPosition() == ClusterPosition.PRIMARY 
				&& (!lastExecution.isPresent() 
						|| lastExecution.get().getProcessorVersion() < _process.getProcessorVersion())
				&& new ComparableVersion(_minVersionToApplyFor).compareTo(new ComparableVersion(currentVersion)) <= 0;

		if (applyForNewVersion) {
		    LOG.info("Update process {} was not executed yet on any host and will be applied for version {}.", _process.asVersionString(), currentVersion);
		}
		
		return applyForNewVersion;
	}
	
	@Override
	public boolean equals(final Object obj) {
	    // Two instances are equal when their minimum version and process match, so registering
	    // equal behaviours yields equal values.
	    return this == obj || obj != null && obj instanceof ApplyOnceOnPrimaryUpdateBehaviour &&
	            Objects.equal(_minVersionToApplyFor, ((ApplyOnceOnPrimaryUpdateBehaviour) obj)._minVersionToApplyFor) &&
	            Objects.equal(_process, ((ApplyOnceOnPrimaryUpdateBehaviour) obj)._process);
	}
	
	@Override
	public int hashCode() {
	    return getClass().getName().hashCode() ^ Objects.hashCode(_minVersionToApplyFor, _process);
	}

}
