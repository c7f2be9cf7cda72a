package de.braretix.onx.mail.business;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.person.model.DBPerson;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Sends the confirmation mail for a changed email address.
 */
@ParametersAreNonnullByDefault
public interface PersonActivateNewEmailMailService {

  void sendNewmailActivationEmail(String newmail, DBPerson person, AuthorizationCheckContextWithUserId authCtx);
}
