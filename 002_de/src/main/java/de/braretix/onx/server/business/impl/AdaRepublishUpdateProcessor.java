/*
 * Update step that republishes all tenants through the admin connector. It is registered as
 * ADA_REPUBLISH, with a onceOnPrimaryForVersion behaviour for version 13.2.0.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.ada.AdminInternalConnector;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class AdaRepublishUpdateProcessor implements JucoServerVersionUpdateProcessor {
    private final AdminInternalConnector _adminInternalConnector;



    public AdaRepublishUpdateProcessor(final AdminInternalConnector adminInternalConnector) {
        _adminInternalConnector = adminInternalConnector;
    }

    @Nonnull
    @Override
    public JucoVersionUpdateProcess getProcessType() {
        return JucoVersionUpdateProcess.ADA_REPUBLISH;
    }

    @Nonnull
    @Override
    public UpdateBehaviour getUpdateBehaviour() {
        return UpdateBehaviour.onceOnPrimaryForVersion(this, "13.2.0");
    }

    @Override
    public void process() {
        _adminInternalConnector.republishAllTenants();
    }

    @Override
    public boolean preconditionsMet() {
        // The short-circuit order fixes which calls happen: isAvailable is reached only when
        // hasSameJucoVersion is true, so a version mismatch never triggers the availability check.
        return _adminInternalConnector.hasSameJucoVersion() && _adminInternalConnector.isAvailable();
    }

    @Override
    public int getProcessorVersion() {
        // Returns a fixed processor version of 4, which is kept apart from the 13.2.0 version
        // string that is passed to UpdateBehaviour.
        return 4;
    }
}
