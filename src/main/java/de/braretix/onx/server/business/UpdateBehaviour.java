/*
 * A strategy that decides, from the current version string and an information provider, whether an
 * update process applies. The provider supplies the last execution on any host or on the current
 * host, and this node's cluster position. The static factories return the two run-once behaviours
 * or the one shared always-on-primary instance.
 */
package de.braretix.onx.server.business;

import com.google.common.base.Optional;

import de.braretix.onx.server.integration.persistence.model.DBJucoVersionUpdateProcess;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface UpdateBehaviour {
	
	/**
	 * Ignores version and history entirely, so on a primary node it applies on every check, and on
	 * any other node it never applies.
	 */
	UpdateBehaviour UPDATE_ALWAYS_ON_PRIMARY = new UpdateBehaviour() {
		
		@Override
		public boolean applyForNewVersion(final String currentVersion, final UpdateProcessInformationProvider historyProvider) {
			return historyProvider.getClusterPosition() == ClusterPosition.PRIMARY;
		}
		
		@Override
		public boolean equals(final Object other) {
		    // Equality by runtime class makes every instance of this anonymous class equal,
		    // matching the single shared constant returned by alwaysOnPrimary.
		    return other != null && other.getClass().equals(getClass());
		}
		
		@Override
		public int hashCode() {
		    return getClass().getName().hashCode();
		}
		
	};
	
	boolean applyForNewVersion(final String currentVersion, final UpdateProcessInformationProvider infoProvider);
	
	@Nonnull
	static UpdateBehaviour onceOnPrimaryForVersion(final JucoVersionUpdateProcessInfo process, final String minVersionToApplyFor) {
		return new ApplyOnceOnPrimaryUpdateBehaviour(process, minVersionToApplyFor);
	}
	
	@Nonnull
	static UpdateBehaviour onceOnAllNodesForVersion(final JucoVersionUpdateProcessInfo process, final String minVersionToApplyFor) {
		return new ApplyOnceOnAllNodesUpdateBehaviour(process, minVersionToApplyFor);
	}
	
	@Nonnull
	static UpdateBehaviour alwaysOnPrimary() {
		return UPDATE_ALWAYS_ON_PRIMARY;
	}

	@ParametersAreNonnullByDefault
    interface UpdateProcessInformationProvider {
        
	    @Nonnull
        Optional<DBJucoVersionUpdateProcess> getLastExecutionOnAnyHost(final JucoVersionUpdateProcess process);
	    
	    @Nonnull
	    Optional<DBJucoVersionUpdateProcess> getLastExecutionOnCurrentHost(final JucoVersionUpdateProcess process);
	    
	    @Nonnull
        ClusterPosition getClusterPosition();

    }
}
