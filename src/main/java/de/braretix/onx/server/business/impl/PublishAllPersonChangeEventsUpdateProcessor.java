/*
 * Update step that republishes all person tenants and then publishes all persons. It is registered
 * as PUBLISH_PERSON_CHANGE_EVENTS, with a onceOnPrimaryForVersion behaviour for the version string
 * 9.8.0-68. The people connector takes part only in the precondition check, while the person
 * service and the change publisher do the work in process.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.people.business.PeopleInternalApiConnector;
import de.braretix.onx.person.business.PersonChangesPublisher;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class PublishAllPersonChangeEventsUpdateProcessor implements JucoServerVersionUpdateProcessor {
  private final PersonChangesPublisher _personChangePublisher;
  private final PersonService _personService;
  private final PeopleInternalApiConnector _peopleConnector;

  @Autowired
  public PublishAllPersonChangeEventsUpdateProcessor(PersonChangesPublisher personChangePublisher, PersonService personService, final PeopleInternalApiConnector peopleConnector) {
    _personChangePublisher = personChangePublisher;
    _personService = personService;
    _peopleConnector = peopleConnector;
  }

  @Override
  public JucoVersionUpdateProcess getProcessType() {
    return JucoVersionUpdateProcess.PUBLISH_PERSON_CHANGE_EVENTS;
  }

  @Override
  public UpdateBehaviour getUpdateBehaviour() {
    return UpdateBehaviour.onceOnPrimaryForVersion(this, "9.8.0-68");
  }

  @Override
  public boolean preconditionsMet() {
    // ready is checked first, and hasSameJucoVersion on the people connector is called only when
    // the publisher is ready.
    return _personChangePublisher.ready() && _peopleConnector.hasSameJucoVersion();
  }

  @Override
  public void process() {
    // Tenants are republished before persons, so if this call throws, publishAllPersons is never
    // reached.
    _personService.republishAllPersonTenants();
    _personChangePublisher.publishAllPersons();
  }

  @Override
  public int getProcessorVersion() {
    return 11;
  }
}
