/*
 * Holds one validation error: an error code, a human-readable message and a string-to-string map
 * of extra data, all fixed at construction.
 */
package de.braretix.onx.profile.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ProfileValidationErrorMessage {

    private final ProfileValidationErrorCode _code;
    private final String _message;
    private final ImmutableMap<String, String> _data;

    public ProfileValidationErrorMessage(final ProfileValidationErrorCode code, final String message,
            final ImmutableMap<String, String> data) {
        _code = code;
        _message = message;
        _data = data;
    }

    public ProfileValidationErrorMessage(final ProfileValidationErrorCode code, final String message) {
        // Messages without extra data get an empty immutable map rather than null.
        this(code, message, ImmutableMap.<String, String>of());
    }

    @Nonnull
    public ProfileValidationErrorCode getCode() {
        return _code;
    }

    @Nonnull
    public String getMessage() {
        return _message;
    }

    @Nonnull
    public ImmutableMap<String, String> getData() {
        return _data;
    }

    @Override
    public String toString() {
        // Prints the number of data entries, not their content. The null check keeps toString from
        // throwing if a null map was passed to the three-argument constructor.
        return MoreObjects.toStringHelper(getClass()).add("code", _code).add("message", _message)
                .add("data", _data != null ? _data.size() : 0).toString();
    }
}
