/*
 * Contract for storing a password reset request as a pending reset, looking up a person's
 * still-valid pending reset, and deleting it. Lookup returns an empty Optional rather than null
 * when none applies.
 */
package de.braretix.onx.person.business;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.shared.model.PasswordResetRequest;
import de.braretix.onx.person.shared.model.PendingPasswordReset;

import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface PasswordResetRequestService {

  @Nonnull
  PendingPasswordReset registerPasswordResetRequest(PasswordResetRequest resetRequest);

  @Nonnull
  Optional<PendingPasswordReset> getValidPendingRequest(PersonId personId);

  void deletePendingRequest(PersonId personId);

}
