/*
 * Checked exception that only wraps a cause; updateProfile in PeopleController declares it, so it
 * can propagate out of that handler.
 */
package de.braretix.mobile.api.people.model;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ProfileValidationException extends Exception {

    public ProfileValidationException(final Throwable cause) {
        super(cause);
    }
}
