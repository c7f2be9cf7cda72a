package de.braretix.onx.export.csv.server;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Exports members as CSV text. Both methods take their column order from settings, and the header
 * row is written in the caller's locale.
 */
@ParametersAreNonnullByDefault
public interface CSVExportService {

    /**
     * Provides all platform wide members in csv format.
     *
     * @param authCtx context for authorization checks
     * @return csv data containing all members
     */
    @Nonnull
    String getPlatformMembersAsCSV(AuthorizationCheckContextWithUserId authCtx);

    /**
     * Provides all tenant wide members in csv format.
     *
     * @param authCtx context for authorization checks
     * @return csv data containing all members
     */
    @Nonnull
    String getTenantMembersAsCSV(AuthorizationCheckContextWithUserId authCtx);
}
