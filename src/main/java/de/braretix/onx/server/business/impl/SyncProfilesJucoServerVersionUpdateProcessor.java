/*
 * Update processor for the SYNC_PROFILES process: process() has the super-admin service sync
 * profiles, and preconditionsMet() needs only the people connector to report the same juco
 * version. The process type, an update behaviour for "24.3" and processor version 4 are exposed
 * through the interface.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.admin.SuperAdminService;
import de.braretix.onx.people.business.PeopleInternalApiConnector;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class SyncProfilesJucoServerVersionUpdateProcessor implements JucoServerVersionUpdateProcessor {

  private final SuperAdminService _superAdminService;
  private final PeopleInternalApiConnector _peopleInternalApiConnector;

  @Autowired
  public SyncProfilesJucoServerVersionUpdateProcessor(
    SuperAdminService superAdminService,
    PeopleInternalApiConnector peopleInternalApiConnector) {
    _superAdminService = superAdminService;
    _peopleInternalApiConnector = peopleInternalApiConnector;
  }

  @Override
  @Nonnull
  public JucoVersionUpdateProcess getProcessType() {
    return JucoVersionUpdateProcess.SYNC_PROFILES;
  }

  @Override
  @Nonnull
  public UpdateBehaviour getUpdateBehaviour() {
    // The behaviour is built from this instance and the version string "24.3".
    return UpdateBehaviour.onceOnPrimaryForVersion(this, "24.3");
  }

  @Override
  public void process() {
    _superAdminService.syncProfiles();
  }

  @Override
  public boolean preconditionsMet() {
    // Unlike the people sync, the news connector's version is not checked here.
    return _peopleInternalApiConnector.hasSameJucoVersion();
  }

  @Override
  public int getProcessorVersion() {
    // Raising this number marks process() as needing to run again.
    return 4;
  }
}
