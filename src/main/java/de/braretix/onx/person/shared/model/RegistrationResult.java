/*
 * Reports the outcome of a registration: the new person's id and whether the account can log in
 * now. The constructor sets both fields, and the getters return them unchanged.
 */
package de.braretix.onx.person.shared.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.PersonId;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class RegistrationResult implements Serializable {

    private static final long serialVersionUID = 1L;
    private PersonId _personId;
    private AccountStatus _accountStatus;

    /**
     * There are three outcomes: the account is ready for login, the account is not yet active, or
     * the account is blocked.
     */
    public enum AccountStatus {
        READY_FOR_LOGIN, ACCOUNT_INACTIVE, ACCOUNT_BLOCKED
    }

    @SuppressWarnings("unused")
    @Deprecated
    public RegistrationResult() {
        // serialization constructor
    }

    public RegistrationResult(final PersonId personId, final AccountStatus accountStatus) {
        _personId = personId;
        _accountStatus = accountStatus;
    }

    @Nonnull
    public PersonId getPersonId() {
        return _personId;
    }

    @Nonnull
    public AccountStatus getAccountStatus() {
        return _accountStatus;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("personId", _personId).add("accountStatus", _accountStatus)
            .toString();
    }
}
