/*
 * Declares one operation that mails an activation link to a person and reports the outcome as a
 * boolean.
 */
package de.braretix.onx.mail.business;

import de.braretix.onx.person.model.DBPerson;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface ActivationLinkMailService {

    boolean sendActivationLinkMail(DBPerson recipient, String activationLink);

}
