package de.braretix.onx.authorization.business;

/**
 * The context of a logged-in person, as given to the services.
 */
public interface AuthorizationContext extends AuthorizationContextWithUserId {
}
