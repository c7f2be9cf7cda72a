/*
 * Results of checking a password reset key, success or a failure case.
 */
package de.braretix.onx.person.business.model;

public enum CheckResetPasswordKeyResult {
  FORBIDDEN, ACCOUNT_INEXISTENT, ACCOUNT_BLOCKED, SUCCESS, INVALID, EXPIRED
}
