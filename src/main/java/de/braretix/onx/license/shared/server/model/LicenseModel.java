/*
 * Immutable server-side license record holding domains, an optional Joda DateTime expiry and a
 * user count, all fixed in the constructor and read back through getters; toString lists the three
 * fields.
 */
package de.braretix.onx.license.shared.server.model;

import com.google.common.base.MoreObjects;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joda.time.DateTime;

public class LicenseModel {

    private final String _domains;

    private final DateTime _expiry;

    /**
     * No range check is made, so zero or negative counts are stored as given.
     */
    private final int _users;

    public LicenseModel(@Nonnull final String domains, @Nullable final DateTime expiry, final int users) {
        _domains = domains;
        _expiry = expiry;
        _users = users;
    }

    @CheckForNull
    public DateTime getExpiry() {
        return _expiry;
    }

    @Nonnull
    public String getDomains() {
        return _domains;
    }

    public int getUsers() {
        return _users;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("domains", _domains).add("expiry", _expiry).add("users", _users)
                .toString();
    }
}
