/*
 * A mutable holder for a single new password value, which stays null until setPassword is called.
 */
package de.braretix.connect.api.account.model;

import org.jspecify.annotations.Nullable;

public class SetNewPasswordModel {

    private @Nullable String _password;

    public @Nullable String getPassword() {
        return _password;
    }

    public void setPassword(final @Nullable String password) {
        _password = password;
    }

}
