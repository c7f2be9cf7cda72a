/*
 * Defines a version-update step that has the admin connector republish all IDP configs once its
 * update behaviour selects it for a new server version and both connector checks pass.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.ada.AdminInternalConnector;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.stereotype.Service;

/**
 * Update process to republish all IDP Configs.
 * 
 */
@ParametersAreNonnullByDefault
@Service
public class AdaRepublishIdpConfigsUpdateProcessor implements JucoServerVersionUpdateProcessor {
  private final AdminInternalConnector _adminInternalConnector;

  public AdaRepublishIdpConfigsUpdateProcessor(final AdminInternalConnector adminInternalConnector) {
    _adminInternalConnector = adminInternalConnector;
  }

  @Override
  @Nonnull
  public JucoVersionUpdateProcess getProcessType() {
    return JucoVersionUpdateProcess.ADA_REPUBLISH_IDP_CONFIGS;
  }

  @Override
  @Nonnull
  public UpdateBehaviour getUpdateBehaviour() {
    // The behaviour is built from this processor and the version string; the service asks it
    // whether a new version needs this process.
    return UpdateBehaviour.onceOnPrimaryForVersion(this, "13.8.0");
  }

  @Override
  public void process() {
    // Marked COMPLETE by the service only after this returns; a thrown exception keeps the process
    // REQUIRED for the next pass.
    _adminInternalConnector.republishAllIdpConfigs();

  }

  @Override
  public boolean preconditionsMet() {
    // Checks short-circuit, so availability is only asked when the versions match; a false result
    // makes the service retry after 30 seconds.
    return _adminInternalConnector.hasSameJucoVersion() && _adminInternalConnector.isAvailable();
  }

  @Override
  public int getProcessorVersion() {
    return 1;
  }
}
