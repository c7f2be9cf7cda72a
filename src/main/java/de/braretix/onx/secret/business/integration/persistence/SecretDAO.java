/*
 * Storage contract for the named secrets as strings: they are loaded all at once and inserted one
 * name at a time.
 */
package de.braretix.onx.secret.business.integration.persistence;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.secret.business.SecretKeyName;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The stored (encrypted, Base64) secrets, one row per name.
 */
@ParametersAreNonnullByDefault
public interface SecretDAO {

    /**
     * Returns an immutable map keyed by name, so each name has at most one stored value.
     */
    @Nonnull
    ImmutableMap<SecretKeyName, String> loadAll();

    void insert(SecretKeyName key, String value);
}
