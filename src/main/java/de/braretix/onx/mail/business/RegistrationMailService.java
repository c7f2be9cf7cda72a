package de.braretix.onx.mail.business;

import de.braretix.onx.person.model.DBPerson;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Sends the mail after a successful registration.
 */
@ParametersAreNonnullByDefault
public interface RegistrationMailService {

  /**
   * @return whether the mail was sent
   */
  boolean sendSuccessfulRegistrationEmail(DBPerson receiver, String pathToResetPassword);
}
