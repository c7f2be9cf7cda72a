package de.braretix.onx.license.shared.model;

/**
 * What is wrong with the installed license.
 */
public enum LicenseProblem {
    /** No license file, no key to verify it, or a file that does not verify. */
    NO_VALID_LICENSE,
    /** The expiry date of the license has passed. */
    EXPIRED,
    /** More persons use a license than the license allows. */
    USER_LIMIT_EXCEEDED
}
