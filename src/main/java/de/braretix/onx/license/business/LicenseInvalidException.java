/*
 * Checked exception that signals an invalid license, built from either a message or a wrapped
 * cause.
 */
package de.braretix.onx.license.business;

import javax.annotation.Nonnull;

public class LicenseInvalidException extends Exception {

    private static final long serialVersionUID = 1L;

    public LicenseInvalidException(@Nonnull final String message) {
        super(message);
    }

    public LicenseInvalidException(@Nonnull final Throwable cause) {
        super(cause);
    }

}
