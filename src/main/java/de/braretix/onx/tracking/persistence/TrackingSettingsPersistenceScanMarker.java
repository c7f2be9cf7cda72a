package de.braretix.onx.tracking.persistence;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Marker for scanning the tracking settings persistence package.
 */
@ParametersAreNonnullByDefault
public interface TrackingSettingsPersistenceScanMarker
{
}
