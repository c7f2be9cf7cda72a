package de.braretix.onx.extensions.business;

import de.braretix.onx.person.business.RegistrationService;

/**
 * Registration that imports the registered person from the Studienstiftung datasource and
 * activates the account.
 */
public interface StudienstiftungRegistrationService extends RegistrationService {

}
