/*
 * Holds the LDAP URLs and optional message of a failed connection; the array is kept and returned
 * as given, so changes by any holder show through.
 */
package de.braretix.onx.monitoring.business.model;

import java.util.Arrays;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class LdapConnectionError {

    private final String[] _urls;
    private final String _message;

    public LdapConnectionError(final String[] urls, @Nullable final String message) {
        this._urls = urls;
        this._message = message;
    }

    @Nonnull
    public String[] getUrls() {
        return _urls;
    }

    @CheckForNull
    public String getMessage() {
        return this._message;
    }

    @Override
    public String toString() {
        // Arrays.toString prints each URL; a null message prints as the text null.
        return "LdapConnectionException{" +
                "urls=" + Arrays.toString(_urls) +
                ", message=" + _message +
                ", " +
                '}';
    }

}
