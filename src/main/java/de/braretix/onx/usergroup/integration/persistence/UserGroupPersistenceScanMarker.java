package de.braretix.onx.usergroup.integration.persistence;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Marker for scanning the user group persistence package.
 */
@ParametersAreNonnullByDefault
public interface UserGroupPersistenceScanMarker
{
}
