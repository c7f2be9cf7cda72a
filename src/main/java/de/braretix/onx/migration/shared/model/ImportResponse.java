/*
 * Carries the outcome of an import call as an ImportResult, an error message, or both, each
 * possibly null. Nothing here checks which one is set, so callers must test both getters.
 */
package de.braretix.onx.migration.shared.model;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ImportResponse {

    private final ImportResult _importResult;
    private final String _error;


    public ImportResponse(@Nullable ImportResult importResult, @Nullable String error) {
        _importResult = importResult;
       _error = error;
    }

    @CheckForNull
    public ImportResult getImportResult() {
        return _importResult;
    }

    @CheckForNull
    public String getError() {
        return _error;
    }
}
