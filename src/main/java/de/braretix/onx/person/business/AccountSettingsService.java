/*
 * Declares e-mail and password changes in pairs. The "own" variants act on the user named by the
 * context and take that user's password, while the "different user" variants name the affected
 * person and take only an authorization context. Any of them may fail with a ValidatableException.
 */
package de.braretix.onx.person.business;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ValidatableException;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Changes of e-mail address and password, by the person (who gives the password) or by an admin.
 */
@ParametersAreNonnullByDefault
public interface AccountSettingsService {

  /**
   * The affected person is the context's user, and password is the current one.
   */
  void updateOwnEmailAddress(String newEmail, String password, AuthorizationCheckContextWithUserId authCtx)
      throws ValidatableException;

  void updateEmailAddressForDifferentUser(PersonId affectedPerson, String newEmail, AuthorizationCheckContext authCtx)
      throws ValidatableException;

  /**
   * Note the order: new password first, then the old one.
   */
  void updateOwnPassword(String newPassword, String oldPassword, AuthorizationCheckContextWithUserId authCtx)
      throws ValidatableException;

  /**
   * Takes no old password; only the context accompanies the change.
   */
  void updatePasswordForDifferentUser(PersonId affectedPerson, String newPassword, AuthorizationCheckContext authCtx)
      throws ValidatableException;
}
