/*
 * Immutable bean holding an external app config as stored in the database. The icon appears as a
 * nullable Drive document id plus a default URL. The bean carries a position, the URL and how it
 * opens, and a set of clients. Unlike the core-app bean, it has a single color field,
 * homeScreenAppColor. The constructor assigns its arguments as passed.
 */
package de.braretix.onx.ada.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Bean containing the data of an external app.
 */
@ParametersAreNonnullByDefault
public class DBAdaExternalAppConfig implements DBAdaAppConfig {
    private final AdaAppId _id;
    private final TenantId _tenantId;
    private final String _homeScreenAppColor;
    private final boolean _active;
    private final String _name;
    private final String _url;
    private final int _position;
    private final OpenUrlIn _openUrlIn;
    private final DriveDocumentId _iconDocumentId;
    private final String _iconDefaultUrl;
    private final Set<AdaExternalAppConfigClient> _clients;

    /**
     * name, url and homeScreenAppColor are three Strings in a row, so a swap between them compiles
     * without error. The same is true of iconDefaultUrl, which follows the nullable
     * iconDocumentId.
     */
    public DBAdaExternalAppConfig(
            final AdaAppId id,
            final TenantId tenantId,
            final String name,
            final String url,
            final String homeScreenAppColor,
            final int position,
            final OpenUrlIn openUrlIn,
            final boolean active,
            @Nullable final DriveDocumentId iconDocumentId,
            final String iconDefaultUrl,
            final Set<AdaExternalAppConfigClient> clients) {
        _id = id;
        _tenantId = tenantId;
        _homeScreenAppColor = homeScreenAppColor;
        _active = active;
        _name = name;
        _url = url;
        _position = position;
        _openUrlIn = openUrlIn;
        _iconDocumentId = iconDocumentId;
        _iconDefaultUrl = iconDefaultUrl;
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
    public String getHomeScreenAppColor() {
        return _homeScreenAppColor;
    }

    @Override
    public boolean isActive() {
        return _active;
    }

    @Override
    @Nonnull
    public String getName() {
        return _name;
    }

    /**
     * getUrl, getPosition and getOpenUrlIn carry no nullness annotation, unlike the getters that
     * implement DBAdaAppConfig.
     */
    public String getUrl() {
        return _url;
    }

    public int getPosition() {
        return _position;
    }

    public OpenUrlIn getOpenUrlIn() {
        return _openUrlIn;
    }

    @Override
    @CheckForNull
    public DriveDocumentId getIconDocumentId() {
        return _iconDocumentId;
    }

    @Override
    @Nonnull
    public String getIconDefaultUrl() {
        return _iconDefaultUrl;
    }

    @Nonnull
    public Set<AdaExternalAppConfigClient> getClients() {
        return _clients;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("id", _id)
                .add("tenantId", _tenantId)
                .add("homeScreenAppColor", _homeScreenAppColor)
                .add("active", _active)
                .add("name", _name)
                .add("url", _url)
                .add("position", _position)
                .add("openUrlIn", _openUrlIn)
                .add("iconDocumentId", _iconDocumentId)
                .add("iconDefaultUrl", _iconDefaultUrl)
                .add("clients", _clients)
                .toString();
    }
}
