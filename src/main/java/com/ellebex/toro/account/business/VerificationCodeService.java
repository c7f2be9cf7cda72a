package com.ellebex.toro.account.business;

import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Makes and checks the signed codes that stand for a person: the code of an account activation
 * link and the short-lived code of a login that is handed over to another page.
 */
public interface VerificationCodeService {

	@Nonnull
	String generateUserActivationCodeForId(@Nonnull PersonId personId);

	/**
	 * @return the person the code was made for, null if the code is not valid or expired
	 */
	@CheckForNull
	PersonId verifyUserActivationCode(@Nullable String code);

	@Nonnull
	String generateTemporaryLoginCodeForId(@Nonnull PersonId personId);

	/**
	 * @return the person the code was made for, null if the code is not valid or expired
	 */
	@CheckForNull
	PersonId verifyTemporaryLoginCode(@Nullable String code);
}
