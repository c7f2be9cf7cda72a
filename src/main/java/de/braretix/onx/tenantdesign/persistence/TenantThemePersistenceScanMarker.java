package de.braretix.onx.tenantdesign.persistence;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Marker for scanning the tenant theme persistence package.
 */
@ParametersAreNonnullByDefault
public interface TenantThemePersistenceScanMarker
{
}
