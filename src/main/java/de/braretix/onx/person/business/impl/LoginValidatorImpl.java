/*
 * Decides whether a person may log in, either from a loaded DBPerson or from an id that is first
 * resolved through PersonService. A failing person is reported by throwing a LoginException whose
 * error code names the reason; a passing person is returned unchanged.
 */
package de.braretix.onx.person.business.impl;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.business.LoginValidator;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.LoginException;
import de.braretix.onx.person.shared.model.LoginException.LoginErrorCode;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LoginValidatorImpl implements LoginValidator {

  private static final Logger LOG = LoggerFactory.getLogger(LoginValidatorImpl.class);

  private final PersonService _personService;

  @Autowired
  public LoginValidatorImpl(@Nonnull final PersonService personService) {
    _personService = personService;
  }

  @Override
  public DBPerson checkPersonForLogin(final DBPerson person) throws LoginException {
    LoginException loginException = null;

    // A missing or deleted person gets the same BAD_PASSWORD_OR_USERNAME code as wrong
    // credentials, so the error does not reveal whether the account exists.
    if ((person == null) || person.isDeleted()) {
      LOG.info("person is null or deleted - throwing BAD_PASSWORD_OR_USERNAME-Error");
      loginException = new LoginException(LoginErrorCode.BAD_PASSWORD_OR_USERNAME);
    } else if (!person.isActive()) {
      LOG.info("person " + person.getId() + " is inactive");
      loginException = new LoginException(LoginErrorCode.ACCOUNT_NOT_ACTIVE);
    } else if (person.isBlocked()) {
      LOG.info("person " + person.getId() + " is blocked");
      loginException = new LoginException(LoginErrorCode.ACCOUNT_BLOCKED);
    }

    if (loginException != null) {
      throw loginException;
    }
    return person;
  }

  @Override
  public DBPerson checkPersonForLogin(final PersonId userId) throws LoginException {
    // A null id fails at once with BAD_PASSWORD_OR_USERNAME. Otherwise a null lookup result
    // reaches the first check of the overload above and fails the same way.
    if (userId != null) {
      return checkPersonForLogin(_personService.getPersonById(userId));
    }
    LOG.info("person is null - throwing BAD_PASSWORD_OR_USERNAME-Error");
    throw new LoginException(LoginErrorCode.BAD_PASSWORD_OR_USERNAME);
  }

}
