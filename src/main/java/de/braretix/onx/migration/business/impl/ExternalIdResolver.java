package de.braretix.onx.migration.business.impl;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * Makes the external id of a person from the id value of the import source.
 */
interface ExternalIdResolver
{
    @CheckForNull
    String resolveExternalId(@Nullable String externalId);
}
