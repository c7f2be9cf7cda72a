/*
 * Defines a version-update step that has the news connector republish all permissions once its
 * update behaviour selects it for a new server version and the connector checks pass.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.news.NewsInternalApiConnector;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.stereotype.Service;

/**
 * Update processor to republish all permissions.
 * 
 */
@ParametersAreNonnullByDefault
@Service
public class NewsRepublishPermissionsUpdateProcessor implements JucoServerVersionUpdateProcessor {
  private final NewsInternalApiConnector _newsInternalConnector;

  public NewsRepublishPermissionsUpdateProcessor(
      final NewsInternalApiConnector newsInternalApiConnector) {
    _newsInternalConnector = newsInternalApiConnector;
  }

  @Override
  @Nonnull
  public JucoVersionUpdateProcess getProcessType() {
    return JucoVersionUpdateProcess.NEWS_REPUBLISH;
  }

  @Override
  @Nonnull
  public UpdateBehaviour getUpdateBehaviour() {
    // The behaviour is built from this processor and the version string, and the service consults
    // it when a new version record is created.
    return UpdateBehaviour.onceOnPrimaryForVersion(this, "24.8.0");
  }

  @Override
  public void process() {
    // The process is set to COMPLETE only after this call returns; an exception leaves it REQUIRED
    // for the next pass.
    _newsInternalConnector.republishAllPermissions();

  }

  @Override
  public boolean preconditionsMet() {
    // Checks are evaluated left to right, so availability is only asked once the versions match;
    // while false the process waits for the 30-second retry.
    return _newsInternalConnector.hasSameJucoVersion() && _newsInternalConnector.isAvailable();
  }

  @Override
  public int getProcessorVersion() {
    // Stored in the REQUIRED entry the service creates for this process type.
    return 2;
  }
}
