package de.braretix.onx.tenantinvitation.persistence;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Marker for scanning the tenant invitation persistence package.
 */
@ParametersAreNonnullByDefault
public interface TenantInvitationPersistenceScanMarker
{
}
