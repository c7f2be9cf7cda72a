/*
 * Update step that asks the drive connector to publish all changes once its isAvailable check
 * passes. It is registered as PUBLISH_DRIVE_CHANGES, with a onceOnPrimaryForVersion behaviour for
 * version 9.4.0.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.drive.business.DriveInternalApiConnector;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Lazy(false) makes Spring create this bean eagerly at context startup, even where lazy
 * initialization is the default.
 */
@ParametersAreNonnullByDefault
@Service
@Lazy(value = false)
public class PublishDriveChangesVersionUpdateProcessor implements JucoServerVersionUpdateProcessor {

  private final DriveInternalApiConnector _driveInternalApiConnector;

  @Autowired
  public PublishDriveChangesVersionUpdateProcessor(DriveInternalApiConnector driveInternalApiConnector) {
    _driveInternalApiConnector = driveInternalApiConnector;
  }

  @Override
  public JucoVersionUpdateProcess getProcessType() {
    return JucoVersionUpdateProcess.PUBLISH_DRIVE_CHANGES;
  }

  @Override
  public UpdateBehaviour getUpdateBehaviour() {
    return UpdateBehaviour.onceOnPrimaryForVersion(this, "9.4.0");
  }

  @Override
  public boolean preconditionsMet() {
    // Only drive availability is checked here; unlike the other connector-based steps, no version
    // match is required.
    return _driveInternalApiConnector.isAvailable();
  }

  @Override
  public void process() {
    _driveInternalApiConnector.publishAllChanges();
  }
}
