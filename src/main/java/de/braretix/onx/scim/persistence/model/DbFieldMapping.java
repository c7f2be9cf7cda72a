/*
 * Holds one version of a tenant's field mapping together with who created it and when. The
 * constructor stores each argument as given and the getters return those same references, so the
 * object does no validation or copying of its own.
 */
package de.braretix.onx.scim.persistence.model;

import com.google.common.collect.SetMultimap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;

import java.time.Instant;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class DbFieldMapping {

    private final int _version;
    private final TenantId _tenantId;
    /**
     * Keys map to sets of values: a key may have several values, but adding the same key and value
     * pair twice keeps one entry. This is the caller's multimap itself, so changes made through
     * getMapping() are seen by every holder of this object.
     */
    private final SetMultimap<String, String> _mapping;
    private final Instant _createdAt;
    private final PersonId _createdBy;

    public DbFieldMapping(final TenantId tenantId,
                          final int version,
                          final SetMultimap<String, String> mapping,
                          final Instant createdAt,
                          final PersonId createdBy) {

        _version = version;
        _tenantId = tenantId;
        _mapping = mapping;
        _createdAt = createdAt;
        _createdBy = createdBy;
    }

    public int getVersion() {
        return _version;
    }

    @Nonnull
    public TenantId getTenantId() {
        return _tenantId;
    }

    @Nonnull
    public SetMultimap<String, String> getMapping() {
        return _mapping;
    }

    @Nonnull
    public Instant getCreatedAt() {
        return _createdAt;
    }

    @Nonnull
    public PersonId getCreatedBy() {
        return _createdBy;
    }
}
