/*
 * The same cases as CheckResetPasswordKeyResult, plus INSECURE for setting a password.
 */
package de.braretix.onx.person.business.model;

public enum SetNewPasswordResult {
  FORBIDDEN, ACCOUNT_INEXISTENT, ACCOUNT_BLOCKED, SUCCESS, INVALID, EXPIRED, INSECURE
}
