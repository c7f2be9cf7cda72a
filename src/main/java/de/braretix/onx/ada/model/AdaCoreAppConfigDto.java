/*
 * Jackson-built config for a core app in one tenant. Scalar settings, an icon and a list of
 * placements are stored as given. The tenant string is parsed into a TenantId, and the JSON "type"
 * string is turned into an appswitcher CoreApp, with two names mapped to different constants. The
 * Kafka consumer in this document passes it to AdaAppConfigService.saveAppConfig.
 */
package de.braretix.onx.ada.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.container.shared.model.TenantId;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * DTO of appConfig for core apps in Json.
 */
@ParametersAreNonnullByDefault
public class AdaCoreAppConfigDto implements AdaAppConfigDto {
    private final AdaAppId _id;
    private final TenantId _tenantId;
    private final String _color;
    private final String _homeScreenAppColor;
    private final boolean _active;
    private final AdaAppIconDto _icon;
    private final CoreApp _app;
    private final String _name;
    private final List<AdaAppPlacementDto> _placements;

    /**
     * Every property except homeScreenAppColor is required. The JSON key "type" becomes the _app
     * field, and the JSON key "id" arrives as an AdaAppId.
     */
    @JsonCreator
    public AdaCoreAppConfigDto(
            @JsonProperty(value = "id", required = true)
            final AdaAppId id,
            @JsonProperty(value = "tenantId", required = true)
            final String tenantId,
            @JsonProperty(value = "color", required = true)
            final String color,
            @JsonProperty("homeScreenAppColor")
            final String homeScreenAppColor,
            @JsonProperty(value = "active", required = true)
            final Boolean active,
            @JsonProperty(value = "icon", required = true)
            final AdaAppIconDto icon,
            @JsonProperty(value = "type", required = true)
            final String type,
            @JsonProperty(value = "name", required = true)
            final String name,
            @JsonProperty(value = "placements", required = true)
            final List<AdaAppPlacementDto> placements) {
        _id = id;
        // An unparsable tenantId makes orElseThrow throw, so construction fails.
        _tenantId = TenantId.parse(tenantId).orElseThrow();
        _color = color;
        _homeScreenAppColor = homeScreenAppColor;
        _active = active;
        _icon = icon;
        // This runs inside the constructor, so the conversion result is fixed at deserialization
        // time.
        _app = convertToCoreApp(type);
        _name = name;
        _placements = placements;
    }

    /**
     * The comparisons are case-sensitive: "CHAT" maps to CONVERSATIONS and "CONNECT" maps to
     * SOCIAL, but "chat" goes to valueOfOrNull unchanged.
     */
    private CoreApp convertToCoreApp(String type) {
        // The types CHAT and CONNECT are named differently from their core apps.
        if (type.equals("CHAT")) {
            return CoreApp.CONVERSATIONS;
        } else if (type.equals("CONNECT")) {
            return CoreApp.SOCIAL;
        } else {
            // Every other type string is passed as is to CoreApp.valueOfOrNull, and its result is
            // stored without a further check.
            return CoreApp.valueOfOrNull(type);
        }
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

    @Nonnull
    public String getHomeScreenAppColor() {
        return _homeScreenAppColor;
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

    public CoreApp getApp() {
        return _app;
    }

    @Override
    @Nonnull
    public String getName() {
        return _name;
    }

    @Override
    @Nonnull
    public List<AdaAppPlacementDto> getPlacements() {
        return _placements;
    }

    @Override
    public String toString() {
        // The placements list is rendered by calling its own toString. The name field does not
        // appear in this output.
        return MoreObjects.toStringHelper(this)
                .add("id", _id)
                .add("tenantId", _tenantId)
                .add("color", _color)
                .add("homeScreenAppColor", _homeScreenAppColor)
                .add("active", _active)
                .add("icon", _icon)
                .add("app", _app)
                .add("placements", _placements.toString())
                .toString();
    }

}
