/*
 * Immutable JSON holder placing an app for a role within a tenant. All four properties are
 * required. The id arrives as an AdaAppId, the "userId" string becomes a Role, and the tenant
 * string is parsed into a TenantId.
 */
package de.braretix.onx.ada.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.permission.client.model.Role;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * DTO representing the Placement of an App.
 */
@ParametersAreNonnullByDefault
public class AdaAppPlacementDto {
    private final AdaAppId _id;
    private final Role _role;
    private final AppPlacementType _type;
    private final TenantId _tenantId;

    /**
     * The JSON names differ from the fields: "appId" feeds _id, and "userId" feeds _role.
     */
    @JsonCreator
    public AdaAppPlacementDto(
            @JsonProperty(value = "appId", required = true)
            final AdaAppId id,
            @JsonProperty(value = "userId", required = true)
            final String userId,
            @JsonProperty(value = "type", required = true)
            final AppPlacementType type,
            @JsonProperty(value = "tenantId", required = true)
            final String tenantId) {
        _id = id;
        // The value read from "userId" is passed straight to Role.create.
        _role = Role.create(userId);
        _type = type;
        // An empty Optional from TenantId.parse throws NoSuchElementException here, so a bad
        // tenant id stops the placement from being built.
        _tenantId = TenantId.parse(tenantId).orElseThrow();
    }

    @Nonnull
    public AdaAppId getId() {
        return _id;
    }

    @Nonnull
    public Role getRole() {
        return _role;
    }

    @Nonnull
    public AppPlacementType getType() {
        return _type;
    }

    @Nonnull
    public TenantId getTenantId() {
        return _tenantId;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("id", _id)
                .add("role", _role)
                .add("type", _type)
                .add("tenantId", _tenantId)
                .toString();
    }
}
