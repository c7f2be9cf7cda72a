/*
 * Jackson-built config for an external app in one tenant. It holds a name, a target URL, color, an
 * active flag, an icon, how the URL opens, placements and a set of clients. Only the tenant string
 * is converted, into a TenantId. Every other value is stored exactly as Jackson produced it. The
 * Kafka consumer in this document saves it for "APP,EXTERNAL_" keys.
 */
package de.braretix.onx.ada.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.TenantId;

import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * DTO of appConfig for external apps in Json.
 */
@ParametersAreNonnullByDefault
public class AdaExternalAppConfigDto implements AdaAppConfigDto {
    private final AdaAppId _id;
    private final TenantId _tenantId;
    private final String _name;
    private final String _url;
    private final String _color;
    private final boolean _active;
    private final AdaAppIconDto _icon;
    private final OpenUrlIn _openUrlIn;
    private final List<AdaAppPlacementDto> _placements;
    private final Set<AdaExternalAppConfigClient> _clients;

    /**
     * All ten properties are required. Unlike the core-app DTO, active is a primitive boolean
     * here.
     */
    @JsonCreator
    public AdaExternalAppConfigDto(
            @JsonProperty(value = "id", required = true)
            final AdaAppId id,
            @JsonProperty(value = "tenantId", required = true)
            final String tenantId,
            @JsonProperty(value = "name", required = true)
            final String name,
            @JsonProperty(value = "url", required = true)
            final String url,
            @JsonProperty(value = "color", required = true)
            final String color,
            @JsonProperty(value = "active", required = true)
            final boolean active,
            @JsonProperty(value = "icon", required = true)
            final AdaAppIconDto icon,
            @JsonProperty(value = "openUrlIn", required = true)
            final OpenUrlIn openUrlIn,
            @JsonProperty(value = "placements", required = true)
            final List<AdaAppPlacementDto> placements,
            @JsonProperty(value = "clients", required = true)
            final Set<AdaExternalAppConfigClient> clients) {
        _id = id;
        // If TenantId.parse gives an empty Optional, orElseThrow throws and the config cannot be
        // built.
        _tenantId = TenantId.parse(tenantId).orElseThrow();
        _name = name;
        _url = url;
        _color = color;
        _active = active;
        _icon = icon;
        _openUrlIn = openUrlIn;
        // The list and the set are stored as the references Jackson created, without copying.
        _placements = placements;
        _clients = clients;
    }

    @Override
    @Nonnull
    public AdaAppId getId() {
        return _id;
    }

    @Override
    @Nonnull
    public TenantId getTenantId() {
        return _tenantId;
    }

    @Override
    @Nonnull
    public String getColor() {
        return _color;
    }

    @Override
    public boolean isActive() {
        return _active;
    }

    @Override
    @Nonnull
    public AdaAppIconDto getIcon() {
        return _icon;
    }

    @Override
    @Nonnull
    public List<AdaAppPlacementDto> getPlacements() {
        return _placements;
    }

    @Nonnull
    public Set<AdaExternalAppConfigClient> getClients() {
        return _clients;
    }

    @Nonnull
    public String getUrl() {
        return _url;
    }

    @Override
    @Nonnull
    public String getName() {
        return _name;
    }

    @Nonnull
    public OpenUrlIn getOpenUrlIn() {
        return _openUrlIn;
    }

    @Override
    public String toString() {
        // The _color value is printed under the label "homeScreenAppColor", so log lines show it
        // under that name.
        return MoreObjects.toStringHelper(this)
                .add("id", _id)
                .add("tenantId", _tenantId)
                .add("name", _name)
                .add("url", _url)
                .add("homeScreenAppColor", _color)
                .add("active", _active)
                .add("icon", _icon)
                .add("openUrlIn", _openUrlIn)
                .add("placements", _placements.toString())
                .add("clients", _clients.toString())
                .toString();
    }

}
