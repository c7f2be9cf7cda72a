package de.braretix.onx.ada.model;

import de.braretix.onx.container.shared.model.TenantId;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * The common part of the core and external app configs read from Kafka.
 */
public interface AdaAppConfigDto {

    @Nonnull
    AdaAppId getId();

    @Nonnull
    TenantId getTenantId();

    @Nonnull
    String getColor();

    boolean isActive();

    @Nonnull
    AdaAppIconDto getIcon();

    @Nonnull
    String getName();

    @Nonnull
    List<AdaAppPlacementDto> getPlacements();
}
