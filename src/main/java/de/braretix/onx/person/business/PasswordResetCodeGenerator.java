/*
 * Contract for creating password reset requests and authenticated reset codes for a person at a
 * given time; a shared constant of 48 is named as the reset code length.
 */
package de.braretix.onx.person.business;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.shared.model.PasswordResetRequest;

import java.time.LocalDateTime;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface PasswordResetCodeGenerator {

  static final int RESET_CODE_LENGTH = 48;

  @Nonnull
  PasswordResetRequest generatePasswordResetRequest(PersonId personId, LocalDateTime currentTime);

  @Nonnull
  String createAuthenticatedResetCode(LocalDateTime currentTime, PersonId personId);

}
