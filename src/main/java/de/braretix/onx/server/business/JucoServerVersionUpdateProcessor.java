/*
 * Describes one server update step: it names the UpdateBehaviour that decides when it applies, can
 * refuse through preconditionsMet (true by default), does its work in process, and register hands
 * itself to the version service.
 */
package de.braretix.onx.server.business;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface JucoServerVersionUpdateProcessor extends JucoVersionUpdateProcessInfo {
	
	@Nonnull
    UpdateBehaviour getUpdateBehaviour();
	
	default boolean preconditionsMet() {
		return true;
	}
	
	void process();

	default void register(final JucoServerVersionService jucoServerVersionService) {
	    jucoServerVersionService.register(this);
	}
}
