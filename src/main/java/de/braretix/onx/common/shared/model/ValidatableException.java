package de.braretix.onx.common.shared.model;

import com.google.common.base.Joiner;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Multimap;

import de.braretix.onx.common.shared.util.Multimaps2;

import java.util.Collection;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * ValidatableException is a checked exception that carries validation errors grouped by string
 * key. When no detail message is set, it builds its message from the message keys of those errors.
 */
public class ValidatableException extends Exception { // NOSONAR

    private final Map<String, Collection<ValidationError>> _errors;

    public ValidatableException(@Nonnull final ImmutableListMultimap<String, ValidationError> errors) {
        // Copies the multimap's grouped view into an ImmutableMap, so the stored map cannot be
        // changed through this exception.
        this._errors = ImmutableMap.copyOf(errors.asMap());
    }

    /**
     * Please note: A {@code Map} is nothing else than a {@code MultiMap}, but
     * ignores duplicate key-value associations.
     * 
     * @param errors
     *            The errors
     */
    public ValidatableException(final Map<String, Collection<ValidationError>> errors) {
        // Stores the caller's map reference directly, so later changes by the caller are visible
        // through getErrors.
        this._errors = errors;
    }

    public Map<String, Collection<ValidationError>> getErrors() {
        return this._errors;
    }

    @CheckForNull
    public static String createMessage(@Nullable final Map<String, Collection<ValidationError>> errorMap) {
        String result = null;
        if (errorMap != null) {
            final Multimap<String, String> messageIdsByKey = ArrayListMultimap.create();
            for (final Map.Entry<String, Collection<ValidationError>> errors : errorMap.entrySet()) {
                for (final ValidationError error : errors.getValue()) {
                    messageIdsByKey.put(errors.getKey(), error.getMessage().getKey());
                }
            }

            // The ", " joiner drops null message keys. The ": " joiner is passed as the second
            // separator to Multimaps2.joinMultimap.
            result = Multimaps2.joinMultimap(messageIdsByKey, Joiner.on(", ").skipNulls(), Joiner.on(": "));
        }
        return result;
    }

    @Override
    public String getMessage() {
        // Neither constructor passes a detail message to Exception, so this is null here and the
        // message is rebuilt from the errors on each call.
        String message = super.getMessage();
        if (message == null) {
            message = createMessage(getErrors());
        }
        return message;
    }
}
