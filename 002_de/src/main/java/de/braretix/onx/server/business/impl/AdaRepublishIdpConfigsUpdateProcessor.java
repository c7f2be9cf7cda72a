/*
 * Update step that asks the admin connector to republish every IdP configuration. It is registered
 * under the ADA_REPUBLISH_IDP_CONFIGS process type, with a behaviour built by
 * onceOnPrimaryForVersion for version 13.8.0.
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
public class AdaRepublishIdpConfigsUpdateProcessor implements JucoServerVersionUpdateProcessor {
    private final AdminInternalConnector _adminInternalConnector;

    public AdaRepublishIdpConfigsUpdateProcessor(final AdminInternalConnector adminInternalConnector) {
        _adminInternalConnector = adminInternalConnector;
    }

    @Nonnull
    @Override
    public JucoVersionUpdateProcess getProcessType() {
        return JucoVersionUpdateProcess.ADA_REPUBLISH_IDP_CONFIGS;
    }

    @Nonnull
    @Override
    public UpdateBehaviour getUpdateBehaviour() {
        return UpdateBehaviour.onceOnPrimaryForVersion(this, "13.8.0");
    }

    @Override
    public void process() {
        _adminInternalConnector.republishAllIdpConfigs();
    }

    @Override
    public boolean preconditionsMet() {
        // The && short-circuits, so isAvailable is queried only after hasSameJucoVersion has
        // returned true; both must be true for this step to report its preconditions as met.
        return _adminInternalConnector.hasSameJucoVersion() && _adminInternalConnector.isAvailable();
    }
}
