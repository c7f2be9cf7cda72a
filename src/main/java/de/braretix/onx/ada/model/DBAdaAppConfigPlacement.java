/*
 * Immutable bean holding a placement record: the app id, role, placement type and tenant. Its
 * constructor copies its arguments into fields with no conversion or checks.
 */
package de.braretix.onx.ada.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.permission.client.model.Role;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Bean containing the data of a placement for app config.
 */
@ParametersAreNonnullByDefault
public class DBAdaAppConfigPlacement {
    private final AdaAppId _appId;
    private final Role _role;
    private final AppPlacementType _type;
    private final TenantId _tenantId;

    /**
     * The arguments are stored as passed. Any null checks belong to the caller.
     */
    public DBAdaAppConfigPlacement(
            final AdaAppId appId,
            final Role role,
            final AppPlacementType type,
            final TenantId tenantId) {
        _appId = appId;
        _role = role;
        _tenantId = tenantId;
        _type = type;
    }

    @Nonnull
    public AdaAppId appId() {
        return _appId;
    }

    @Nonnull
    public TenantId getTenantId() {
        return _tenantId;
    }

    @Nonnull
    public Role getRole() {
        return _role;
    }

    @Nonnull
    public AppPlacementType getType() {
        return _type;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("appId", _appId)
                .add("tenantId", _tenantId)
                .add("type", _type)
                .add("role", _role)
                .toString();
    }

}
