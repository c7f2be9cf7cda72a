/*
 * Immutable result of one license check: the license's domains and expiry, the allowed and used
 * user counts, and the problems found. LicenseServiceImpl builds it in checkLicense and reads it
 * to build both the client model and the license info.
 */
package de.braretix.onx.license.business;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.license.shared.model.LicenseProblem;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * One checked license as sent to the internal API: its data (null where no license could be
 * loaded) and the problems found. maxUsers 0 means unlimited.
 */
@ParametersAreNonnullByDefault
public class LicenseDto {

    /**
     * Null when no valid license could be loaded, and the same holds for the expiry.
     */
    private final String _domains;
    private final Date _expiry;
    private final int _maxUsers;
    /**
     * Counted when the check runs, so it is filled even when the license is invalid.
     */
    private final int _usedUsers;
    /**
     * Empty for a license with no problem. When no license loads, it holds NO_VALID_LICENSE alone.
     */
    private final ImmutableSet<LicenseProblem> _problems;

    public LicenseDto(@Nullable final String domains, @Nullable final Date expiry, final int maxUsers,
            final int usedUsers, final ImmutableSet<LicenseProblem> problems) {
        _domains = domains;
        _expiry = expiry;
        _maxUsers = maxUsers;
        _usedUsers = usedUsers;
        _problems = problems;
    }

    @CheckForNull
    public String getDomains() {
        return _domains;
    }

    @CheckForNull
    public Date getExpiry() {
        return _expiry;
    }

    public int getMaxUsers() {
        return _maxUsers;
    }

    public int getUsedUsers() {
        return _usedUsers;
    }

    @Nonnull
    public ImmutableSet<LicenseProblem> getProblems() {
        return _problems;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("domains", _domains).add("expiry", _expiry)
                .add("maxUsers", _maxUsers).add("usedUsers", _usedUsers).add("problems", _problems).toString();
    }
}
