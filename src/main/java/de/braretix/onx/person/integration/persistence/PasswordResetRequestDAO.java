package de.braretix.onx.person.integration.persistence;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.shared.model.PendingPasswordReset;

import java.time.LocalDateTime;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Each person has at most one pending reset. Upsert creates or refreshes it, and get and delete
 * act on that single entry.
 */
@ParametersAreNonnullByDefault
public interface PasswordResetRequestDAO {

	/**
	 * Stores a new password reset token for the {@code personId} if no pending
	 * one exists. If one exists, the existing one is updated.
	 * @param personId the {@link PersonId}
	 * @param requestTime the request time
	 * @return the pending password reset object
	 */
	PendingPasswordReset upsertRequestForPerson(PersonId personId, LocalDateTime requestTime);

	/**
	 * Retrieves the pending password reset token for the given
	 * {@code personId}. Returns an empty {@link Optional} if no pending one
	 * exists.
	 * @param personId the person id
	 * @return empty optional if no pending password reset exists
	 */
	@Nonnull
	Optional<PendingPasswordReset> getPendingRequestForPerson(PersonId personId);

	/**
	 * Deletes the pending password reset token for the given {@code personId}.
	 * @param personId the person id
	 */
	void deletePendingRequestForPerson(PersonId personId);
}
