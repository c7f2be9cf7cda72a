/*
 * Unchecked exception that carries validation errors as a list multimap, where each string key
 * maps to one or more error messages.
 */
package de.braretix.onx.profile.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableListMultimap;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ProfileValidationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final ImmutableListMultimap<String, ProfileValidationErrorMessage> _validationErrors;

    public ProfileValidationException(
            final ImmutableListMultimap<String, ProfileValidationErrorMessage> validationErrors) {
        // No message is passed to the superclass. Instead, getMessage rebuilds its text from the
        // error multimap on each call, with the label "errors: " ahead of the entries.
        super();
        _validationErrors = validationErrors;
    }

    @Nonnull
    public ImmutableListMultimap<String, ProfileValidationErrorMessage> getValidationErrors() {
        return _validationErrors;
    }

    @Override
    public String getMessage() {
        return MoreObjects.toStringHelper(ProfileValidationException.class).add("errors: ", _validationErrors)
                .toString();
    }
}
