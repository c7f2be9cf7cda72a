package de.braretix.onx.mail.business;

import de.braretix.onx.person.model.DBPerson;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Sends the reset-password mail.
 */
@ParametersAreNonnullByDefault
public interface PasswordForgottenMailService {

  /**
   * @return whether the mail was sent
   */
  boolean sendPasswordForgottenEmail(DBPerson person, String resetPasswordPath);
}
