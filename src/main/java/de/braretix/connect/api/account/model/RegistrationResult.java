/*
 * Reports a registration outcome in one of two forms: a set of validation errors, or a person id
 * with an account status. The constructor chosen fixes which one it is.
 */
package de.braretix.connect.api.account.model;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.shared.model.PersonId;

import java.util.Collection;

import org.jspecify.annotations.Nullable;

public class RegistrationResult {

    private final ImmutableSetMultimap<String, String> _errors;
    private final @Nullable PersonId _personId;
    private final de.braretix.onx.person.shared.model.RegistrationResult.@Nullable AccountStatus _accountStatus;

    /**
     * This is the error form; the person id and account status stay null.
     */
    public RegistrationResult(final ImmutableSetMultimap<String, String> errors) {
        _personId = null;
        _accountStatus = null;
        _errors = errors;
    }

    public RegistrationResult(final @Nullable PersonId personId,
            final de.braretix.onx.person.shared.model.RegistrationResult.@Nullable AccountStatus accountStatus) {
        _personId = personId;
        _accountStatus = accountStatus;
        // This is the success form, with an empty multimap so getErrors returns null.
        _errors = ImmutableSetMultimap.of();
    }

    public @Nullable ImmutableMap<String, Collection<String>> getErrors() {
        // asMap groups the messages by key. For example, two messages under one key become one
        // entry holding both. No errors gives null rather than an empty map.
        return _errors.isEmpty() ? null : _errors.asMap();
    }

    public de.braretix.onx.person.shared.model.RegistrationResult.@Nullable AccountStatus getAccountStatus() {
        return _accountStatus;
    }

    public @Nullable PersonId getPersonId() {
        return _personId;
    }

}
