package de.braretix.onx.ada.integration.persistence;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Marker for scanning the app config persistence package.
 */
@ParametersAreNonnullByDefault
public interface AdaAppConfigPersistenceScanMarker
{
}
