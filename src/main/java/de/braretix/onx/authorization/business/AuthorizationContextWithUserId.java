package de.braretix.onx.authorization.business;

/**
 * The context of an authenticated person.
 */
public interface AuthorizationContextWithUserId extends AuthorizationCheckContextWithUserId {
}
