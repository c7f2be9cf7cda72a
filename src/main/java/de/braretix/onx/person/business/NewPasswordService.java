package de.braretix.onx.person.business;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.business.model.CheckResetPasswordKeyResult;
import de.braretix.onx.person.business.model.SetNewPasswordResult;

import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Password reset: a signed code is mailed, then a new password is set with it.
 */
public interface NewPasswordService {

  @Nonnull
  Optional<PersonId> parsePersonIdFromResetPasswordKey(@Nullable String key);

  void requestNewPassword(@Nonnull String email);

  @Nonnull
  CheckResetPasswordKeyResult checkResetPasswordKey(@Nonnull String key);

  @Nonnull
  SetNewPasswordResult setNewPassword(String key, String newPw);
}
