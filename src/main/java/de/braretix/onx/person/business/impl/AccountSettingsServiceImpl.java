/*
 * Changes the e-mail address and the password of an account, either the caller's own or another
 * person's. Every operation first runs authCheck, which loads the person's profile and has the
 * authorization context check the PROFILE_MODIFY_ACCOUNT_SETTINGS action on it. The own-account
 * variants go through ownAuthCheck, which also verifies the current password against the stored
 * hash. The change is then written onto the DBAccountSettings fetched from
 * PersonReadWriteDataService and handed to PersonService. The exception is another user's e-mail,
 * which is validated here and stored through setNewEmail.
 */
package de.braretix.onx.person.business.impl;

import com.ellebex.toro.account.shared.model.WrongPasswordException;
import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.google.common.collect.ImmutableListMultimap;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ValidatableException;
import de.braretix.onx.common.shared.model.ValidationError;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.mail.business.PersonActivateNewEmailMailService;
import de.braretix.onx.person.business.AccountSettingsService;
import de.braretix.onx.person.business.PersonReadWriteDataService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.PersonValidator;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.DBAccountSettings;
import de.braretix.onx.person.shared.server.model.ProfileItem;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class AccountSettingsServiceImpl implements AccountSettingsService {

  private final PersonService _personService;

  private final PersonActivateNewEmailMailService _personActivateNewEmailMailService;

  private final PersonReadWriteDataService _personReadWriteDataService;

  private final PersonValidator _personValidator;

  private final PasswordEncoder _passwordEncoder;

  @Autowired
  public AccountSettingsServiceImpl(final PersonService personService,
      final PersonActivateNewEmailMailService personActivateNewEmailMailService,
      final PersonReadWriteDataService personReadWriteDataService, final PersonValidator personValidator,
      final PasswordEncoder passwordEncoder) {
    _personService = personService;
    _personActivateNewEmailMailService = personActivateNewEmailMailService;
    _personReadWriteDataService = personReadWriteDataService;
    _personValidator = personValidator;
    _passwordEncoder = passwordEncoder;
  }

  /**
   * Looks up the affected person's profile item and passes the result through
   * InvalidIdServiceException.check. The authorization context then checks the account-settings
   * modify action on that profile, and the profile's person is returned. Any exception from these
   * checks ends the calling operation before settings are read or written.
   */
  @Nonnull
  private DBPerson authCheck(final PersonId affectedPerson, final AuthorizationCheckContext authCtx) {
    ProfileItem profile = InvalidIdServiceException.check(_personService.getProfileItemByPersonId(affectedPerson));
    authCtx.check(profile, StaticAction.PROFILE_MODIFY_ACCOUNT_SETTINGS);
    return profile.getPerson();
  }

  /**
   * The affected person is always the caller's own id from the context. The authorization check
   * runs before the password comparison, and the given password is matched against the stored hash
   * with the encoder; a mismatch throws WrongPasswordException.
   */
  @Nonnull
  private DBPerson ownAuthCheck(final String password, final AuthorizationCheckContextWithUserId authCtx) {
    final PersonId affectedPerson = authCtx.getUserId();
    DBPerson personById = authCheck(affectedPerson, authCtx);
    if (!_passwordEncoder.matches(password, personById.getPasswordHash())) {
      throw new WrongPasswordException();
    }
    return personById;
  }

  @Override
  public void updateOwnEmailAddress(final String newEmail, final String password,
      final AuthorizationCheckContextWithUserId authCtx) throws ValidatableException {
    final DBPerson person = ownAuthCheck(password, authCtx);

    DBAccountSettings accountSettings = _personReadWriteDataService.getAccountSettingsByPersonId(person.getId());
    // The address goes into the settings' newmail field and is persisted whatever its value, even
    // blank or unchanged.
    accountSettings.setNewmail(newEmail);
    _personService.updateEmailOrPasswordInAccountSettings(accountSettings);
    // Mail goes out only for a non-blank address that differs from the current one. If the new
    // value equals the current address, or is blank, the settings above are still saved but no
    // activation mail is sent.
    if (StringUtils.isNotBlank(newEmail) && !newEmail.equals(person.getEmail())) {
      _personActivateNewEmailMailService.sendNewmailActivationEmail(newEmail, person, authCtx);
    }
  }

  @Override
  public void updateEmailAddressForDifferentUser(final PersonId affectedPerson, final String newEmail,
      final AuthorizationCheckContext authCtx) throws ValidatableException {
    authCheck(affectedPerson, authCtx);

    // Both settings come from the same lookup; the first is passed to the validator as the
    // previous state, while only the second receives the new address.
    DBAccountSettings oldSettings = _personReadWriteDataService.getAccountSettingsByPersonId(affectedPerson);
    DBAccountSettings accountSettings = _personReadWriteDataService.getAccountSettingsByPersonId(affectedPerson);
    accountSettings.setNewmail(newEmail);
    final ImmutableListMultimap<String, ValidationError> validationErrors = _personValidator.validate(accountSettings,
        oldSettings);
    // Any validation error aborts with a ValidatableException carrying all errors, before anything
    // is stored.
    if (!validationErrors.isEmpty()) {
      throw new ValidatableException(validationErrors);
    }
    // Unlike the own-address path, the address is set through setNewEmail, and no activation mail
    // is sent here.
    _personService.setNewEmail(affectedPerson, newEmail);
  }

  @Override
  public void updateOwnPassword(final String newPassword, final String oldPassword,
      final AuthorizationCheckContextWithUserId authCtx) throws ValidatableException {
    DBPerson person = ownAuthCheck(oldPassword, authCtx);

    DBAccountSettings accountSettings = _personReadWriteDataService.getAccountSettingsByPersonId(person.getId());
    // The old password, already verified by ownAuthCheck, is set on the settings together with the
    // new one before PersonService receives them.
    accountSettings.setOldPassword(oldPassword);
    accountSettings.setNewPassword(newPassword);
    _personService.updateEmailOrPasswordInAccountSettings(accountSettings);
  }

  @Override
  public void updatePasswordForDifferentUser(final PersonId affectedPerson, final String newPassword,
      final AuthorizationCheckContext authCtx) throws ValidatableException {
    authCheck(affectedPerson, authCtx);

    DBAccountSettings accountSettings = _personReadWriteDataService.getAccountSettingsByPersonId(affectedPerson);
    // Only the authorization check guards this path: no old password is asked for or set, so the
    // settings carry just the new password.
    accountSettings.setNewPassword(newPassword);
    _personService.updateEmailOrPasswordInAccountSettings(accountSettings);
  }

}
