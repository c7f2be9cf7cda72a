/*
 * Stores, reads and removes one pending password-reset request per person through the DAO, judging
 * expiry on read against an injected clock. Registration hands the person id and expiry time to
 * the DAO's upsert call and returns what the DAO returns. Lookup loads the stored request and
 * drops it when it has expired, but it never deletes it; removal happens only through
 * deletePendingRequest.
 */
package de.braretix.onx.person.business.impl;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.business.PasswordResetRequestService;
import de.braretix.onx.person.integration.persistence.PasswordResetRequestDAO;
import de.braretix.onx.person.shared.model.PasswordResetRequest;
import de.braretix.onx.person.shared.model.PendingPasswordReset;

import java.time.Clock;
import java.time.LocalDateTime;
import java.util.Optional;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class PasswordResetRequestServiceImpl implements PasswordResetRequestService {

	final PasswordResetRequestDAO	_resetRequestDAO;
	/**
	 * Every expiry check reads the current time from this clock instead of the system default, so
	 * a fixed clock gives reproducible results.
	 */
	final Clock						_clock;


	@Autowired
	public PasswordResetRequestServiceImpl(
			final PasswordResetRequestDAO resetRequestDAO,
			@Qualifier("javaTimeClock") final Clock clock) {
		_resetRequestDAO = resetRequestDAO;
		_clock = clock;
	}


	@Override
	public PendingPasswordReset registerPasswordResetRequest(final PasswordResetRequest resetRequest) {
		return _resetRequestDAO.upsertRequestForPerson(resetRequest.getPersonId(), resetRequest.getRequestExpiryTime());
	}


	@Override
	public Optional<PendingPasswordReset> getValidPendingRequest(final PersonId personId) {
		// The current time is taken once, before the lookup, so the DAO call's duration does not
		// shift the comparison.
		final LocalDateTime now = LocalDateTime.now(_clock);
		return _resetRequestDAO.getPendingRequestForPerson(personId)
				.flatMap(pendingAttempt -> {
					// isAfter is strict, so a request that expires at exactly the current time is
					// still returned: expiry 12:00:00 with now 12:00:00 is valid, with now
					// 12:00:01 it is empty. LocalDateTime carries no zone, so the clock's zone and
					// the stored expiry must use the same local time.
					if (now.isAfter(pendingAttempt.getRequestExpiryTime())) {
						return Optional.empty();
					} else {
						return Optional.of(pendingAttempt);
					}
				});
	}


	@Override
	public void deletePendingRequest(final PersonId personId) {
		_resetRequestDAO.deletePendingRequestForPerson(personId);
	}

}
