/*
 * Immutable JSON holder for one tenant's app positions, built by Jackson through the annotated
 * constructor. The tenant string is parsed into a TenantId while the object is built, and the
 * positions list is kept as given.
 */
package de.braretix.onx.ada.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.TenantId;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Json DTO containing multiple app positions of a tenant.
 */
@ParametersAreNonnullByDefault
public class AdaAppConfigPositionsDto {
    private final TenantId _tenantId;
    private final List<AdaAppPositionDto> _positions;

    @JsonCreator
    public AdaAppConfigPositionsDto(
            @JsonProperty(value = "tenantId", required = true)
            final String tenantId,
            @JsonProperty(value = "positions", required = true)
            final List<AdaAppPositionDto> positions) {
        // TenantId.parse returns an Optional. If it is empty, orElseThrow throws
        // NoSuchElementException, so an unparsable tenantId makes the object impossible to build.
        _tenantId = TenantId.parse(tenantId).orElseThrow();
        // The caller's list reference is stored unchanged, so later changes to that list show
        // through getPositions.
        _positions = positions;
    }

    @Nonnull
    public TenantId getTenantId() {
        return _tenantId;
    }

    public List<AdaAppPositionDto> getPositions() {
        return _positions;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("tenantId", _tenantId)
                .add("positions", _positions)
                .toString();
    }

}
