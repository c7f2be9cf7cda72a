/*
 * Outcome of a client version check: whether the code is below the platform minimum and, if so, a
 * message explaining why.
 */
package de.braretix.onx.social;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class SocialClientVersionCheckResult {
    
    /**
     * Shared passing result with no message, returned for every accepted or unknown-platform
     * version.
     */
    public static final SocialClientVersionCheckResult VALID_VERSION_CODE_CHECK_RESULT =
            new SocialClientVersionCheckResult(
                    false,
                    null);
    
    private final boolean _versionCodeTooLow;
    /**
     * The version service sets this only for too-low results and leaves it null otherwise.
     */
    private final String _errorMessage;
    
    public SocialClientVersionCheckResult(
            final boolean versionCodeTooLow,
            @Nullable final String errorMessage) {
        _versionCodeTooLow = versionCodeTooLow;
        _errorMessage = errorMessage;
    }
    
    public boolean isVersionCodeTooLow() {
        return _versionCodeTooLow;
    }
    
    @CheckForNull
    public String getErrorMessage() {
        return _errorMessage;
    }
}
