package de.braretix.onx.server.integration.persistence;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.server.integration.persistence.model.DBJucoVersion;
import de.braretix.onx.server.model.JucoVersionId;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;
import de.braretix.onx.server.model.JucoVersionUpdateProcessStatus;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Allows access to the databases records about {@link DBJucoVersion}s.
 */
@ParametersAreNonnullByDefault
public interface JucoVersionDAO {
    /**
     * Returns null when no record exists for the hostname.
     */
    @CheckForNull
    DBJucoVersion getJucoVersion(final String hostname);

    /**
     * Returned as a set, so equal version strings collapse into one entry.
     */
    ImmutableSet<String> getAllJucoVersions();

    /**
     * Inserts a new {@link DBJucoVersion} record into the database.
     */
    void insertVersion(DBJucoVersion jucoVersion);

    /**
     * Returns the int result of the update statement.
     */
    int updateProcessStatus(JucoVersionId id, JucoVersionUpdateProcess process, JucoVersionUpdateProcessStatus status);

    /**
     * Finds the latest {@link JucoVersionUpdateProcess processes} and their
     * corresponding versions, that were completed.
     *
     * @param hostname the hostname of the host, only finish processes on exactly this host will be found.
     * @return all known, latest finished processes.
     */
    @Nonnull
    ImmutableMap<JucoVersionUpdateProcess, DBJucoVersion> getLatestCompletedProcessesVersions(@Nullable String hostname);

    /**
     * Keyed by process. The implementation fails if one version holds two rows for the same
     * process, and returns an empty map for an unknown id.
     */
    @Nonnull
    ImmutableMap<JucoVersionUpdateProcess, JucoVersionUpdateProcessStatus> getProcessesForVersion(final JucoVersionId versionId);
}
