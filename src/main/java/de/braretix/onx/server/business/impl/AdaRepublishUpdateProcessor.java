/*
 * Defines a version-update step that has the admin connector republish all tenants. It depends on
 * the news connector as well as the admin one, so it runs only once both report matching versions
 * and availability.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.ada.AdminInternalConnector;
import de.braretix.onx.news.NewsInternalApiConnector;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.stereotype.Service;

/**
 * Update process to republish all tenants.
 * 
 */
@ParametersAreNonnullByDefault
@Service
public class AdaRepublishUpdateProcessor implements JucoServerVersionUpdateProcessor {
  private final AdminInternalConnector _adminInternalConnector;

  private final NewsInternalApiConnector _newsInternalApiConnector;

  public AdaRepublishUpdateProcessor(final AdminInternalConnector adminInternalConnector,
      final NewsInternalApiConnector newsInternalApiConnector) {
    _adminInternalConnector = adminInternalConnector;
    _newsInternalApiConnector = newsInternalApiConnector;
  }

  @Override
  @Nonnull
  public JucoVersionUpdateProcess getProcessType() {
    return JucoVersionUpdateProcess.ADA_REPUBLISH;
  }

  @Override
  @Nonnull
  public UpdateBehaviour getUpdateBehaviour() {
    return UpdateBehaviour.onceOnPrimaryForVersion(this, "13.2.0");
  }

  @Override
  public void process() {
    _adminInternalConnector.republishAllTenants();
  }

  @Override
  public boolean preconditionsMet() {
    // All four checks must hold and are evaluated in this order, stopping at the first false;
    // until then the service keeps the process REQUIRED and retries every 30 seconds.
    return _adminInternalConnector.hasSameJucoVersion() && _adminInternalConnector.isAvailable()
        && _newsInternalApiConnector.isAvailable() && _newsInternalApiConnector.hasSameJucoVersion();
  }

  @Override
  public int getProcessorVersion() {
    // Written into each new REQUIRED entry for this process type, alongside the type and status.
    return 9;
  }
}
