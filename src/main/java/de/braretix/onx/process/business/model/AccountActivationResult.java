package de.braretix.onx.process.business.model;

/**
 * Outcome of activating an account.
 */
public enum AccountActivationResult {
	/** The account is active and the person may log in. */
	READY_FOR_LOGIN,
	/** The account is active but blocked. */
	ACCOUNT_BLOCKED,
	/** The account could not be activated. */
	ERROR
}
