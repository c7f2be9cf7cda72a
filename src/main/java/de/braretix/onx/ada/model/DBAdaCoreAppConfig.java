/*
 * Immutable bean holding a core app config as stored in the database. The icon appears as two
 * fields, a nullable Drive document id and a default URL. The bean also carries a position but no
 * placements. The constructor only assigns its arguments, with no parsing or checks.
 */
package de.braretix.onx.ada.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Bean containing the data of a core app for database.
 */
@ParametersAreNonnullByDefault
public class DBAdaCoreAppConfig implements DBAdaAppConfig {
    private final AdaAppId _id;
    private final TenantId _tenantId;
    private final String _appColor;
    private final String _homeScreenAppColor;
    private final boolean _active;
    private final CoreApp _app;
    private final int _position;
    private final DriveDocumentId _iconDocumentId;
    private final String _iconDefaultUrl;
    private final String _name;

    /**
     * The parameter order differs from the field order: position comes before app. appColor and
     * homeScreenAppColor are adjacent Strings, so swapping them compiles silently. The same is
     * true of iconDefaultUrl and name.
     */
    public DBAdaCoreAppConfig(
            final AdaAppId id,
            final TenantId tenantId,
            final String appColor,
            final String homeScreenAppColor,
            final boolean active,
            final int position,
            final CoreApp app,
            @Nullable final DriveDocumentId iconDocumentId,
            final String iconDefaultUrl,
            final String name) {
        _id = id;
        _tenantId = tenantId;
        _position = position;
        _appColor = appColor;
        _homeScreenAppColor = homeScreenAppColor;
        _active = active;
        _app = app;
        _iconDocumentId = iconDocumentId;
        _iconDefaultUrl = iconDefaultUrl;
        _name = name;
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

    @Nonnull
    public String getAppColor() {
        return _appColor;
    }

    @Override
    public boolean isActive() {
        return _active;
    }

    /**
     * Returns the CoreApp exactly as it was passed in. The getter has no nullness annotation.
     */
    public CoreApp getApp() {
        return _app;
    }

    public int getPosition() {
        return _position;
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

    @Override
    @Nonnull
    public String getName() {
        return _name;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("id", _id)
                .add("tenantId", _tenantId)
                .add("appColor", _appColor)
                .add("homeScreenAppColor", _homeScreenAppColor)
                .add("active", _active)
                .add("app", _app)
                .add("position", _position)
                .add("iconDocumentId", _iconDocumentId)
                .add("iconDefaultUrl", _iconDefaultUrl)
                .add("name", _name)
                .toString();
    }
}
