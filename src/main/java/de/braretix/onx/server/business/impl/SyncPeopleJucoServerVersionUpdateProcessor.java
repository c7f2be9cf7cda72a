/*
 * Update processor for the SYNC_PEOPLE process: process() has the super-admin service sync just
 * people, and preconditionsMet() holds only when both the people and the news connectors report
 * the same juco version. The processor exposes its process type, an update behaviour built from
 * itself with the version string "12.7", and processor version 12 through the interface methods.
 * process() does not check preconditionsMet() itself, so calling the two in order is left to
 * whoever drives the processor.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.admin.SuperAdminService;
import de.braretix.onx.news.NewsInternalApiConnector;
import de.braretix.onx.people.business.PeopleInternalApiConnector;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class SyncPeopleJucoServerVersionUpdateProcessor implements JucoServerVersionUpdateProcessor {

  private final SuperAdminService _superAdminService;
  private final PeopleInternalApiConnector _peopleInternalApiConnector;
  private final NewsInternalApiConnector _newsInternalApiConnector;

  @Autowired
  public SyncPeopleJucoServerVersionUpdateProcessor(
    SuperAdminService superAdminService,
    PeopleInternalApiConnector peopleInternalApiConnector,
    NewsInternalApiConnector newsInternalApiConnector) {
    _superAdminService = superAdminService;
    _peopleInternalApiConnector = peopleInternalApiConnector;
    _newsInternalApiConnector = newsInternalApiConnector;
  }

  @Override
  public JucoVersionUpdateProcess getProcessType() {
    return JucoVersionUpdateProcess.SYNC_PEOPLE;
  }

  @Override
  public UpdateBehaviour getUpdateBehaviour() {
    // Passes this instance, so the behaviour is tied to this processor, together with the literal
    // "12.7".
    return UpdateBehaviour.onceOnPrimaryForVersion(this, "12.7");
  }

  @Override
  public void process() {
    _superAdminService.syncJustPeople();

  }

  @Override
  public boolean preconditionsMet() {
    // The check short-circuits: the news connector is asked only if the people connector reports
    // the same juco version, and both must agree for true.
    return _peopleInternalApiConnector.hasSameJucoVersion()
      && _newsInternalApiConnector.hasSameJucoVersion();
  }

  /**
   * The processor version is incremented every time the processors 'process'
   * method needs to be executed again.
   */
  @Override
  public int getProcessorVersion() {
    // Each processor keeps its own counter; the profiles processor is at 4.
    return 12;
  }
}
