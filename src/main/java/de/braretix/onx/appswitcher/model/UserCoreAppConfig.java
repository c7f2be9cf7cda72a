/*
 * Holds one built-in app as configured for a user: the CoreApp constant, its display name, its
 * start visibility and optional layout and styling data. A short constructor fills only the app,
 * name and visibility, and a full one also sets position, icon and colors. Equality and hashing
 * rest on the app id, the CoreApp and the visibility alone, and visit dispatches to visitCoreApp.
 */
package de.braretix.onx.appswitcher.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.common.base.MoreObjects;

import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.common.business.configfile.model.InitialVisibility;
import de.braretix.onx.design.shared.model.ThemeAttributeType;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import java.util.Arrays;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class UserCoreAppConfig implements UserAppConfig {
    private final AppId _appId;
    private final CoreApp _app;
    private final String _name;
    private final InitialVisibility _initialVisibility;
    private final Integer _position;
    private final String _icon;
    private final String _iconDefaultUrl;
    private final String _appColor;
    private final String _homeScreenAppColor;

    /**
     * The id comes from the CoreApp itself, so DRIVE gives the id built from "drive"; position,
     * icon, icon URL and both colors stay null.
     */
    public UserCoreAppConfig(final CoreApp app, final String name, final InitialVisibility initialVisibility) {
        _app = app;
        _name = name;
        _appId = _app.getAppId();
        _initialVisibility = initialVisibility;
        _position = null;
        _icon = null;
        _iconDefaultUrl = null;
        _appColor = null;
        _homeScreenAppColor = null;

    }

    /**
     * Here the id is passed in rather than taken from app, so the two may disagree; the int
     * position is boxed, so getPosition never returns null for objects built this way.
     */
    public UserCoreAppConfig(final CoreApp app, final String name, final InitialVisibility initialVisibility,
            final AppId appId, final int position, @Nullable final DriveDocumentId driveDocumentId,
            final String iconDefaultUrl, final String homeScreenAppColor, final String appColor) {
        _app = app;
        _name = name;
        _initialVisibility = initialVisibility;
        _appId = appId;
        _position = position;
        // Only the document's id string is kept for the icon, or null when no document is given.
        _icon = driveDocumentId != null ? driveDocumentId.toDocumentId() : null;
        _iconDefaultUrl = iconDefaultUrl;
        _appColor = appColor;
        _homeScreenAppColor = homeScreenAppColor;
    }

    @Override
    @Nonnull
    public AppId getAppId() {
        return _appId;
    }

    @Override
    @Nonnull
    public String getName() {
        return _name;
    }

    @Override
    @Nonnull
    public JustAppType getType() {
        return JustAppType.CORE;
    }

    @Override
    @Nonnull
    public InitialVisibility getInitialVisibility() {
        return _initialVisibility;
    }

    @Override
    @CheckForNull
    public Integer getPosition() {
        return _position;
    }

    @Nonnull
    public CoreApp getApp() {
        return _app;
    }

    @Override
    @CheckForNull
    public String getIcon() {
        return _icon;
    }

    @Override
    @Nonnull
    public String getHomeScreenAppColor() {
        return _homeScreenAppColor;
    }

    @CheckForNull
    public String getAppColor() {
        return _appColor;
    }

    @Nonnull
    public String getIconDefaultUrl() {
        return _iconDefaultUrl;
    }

    @Nonnull
    @JsonIgnore
    public ThemeAttributeType getThemeAttributeType() {
        // Read from the CoreApp, so all configs of the same core app share one theme attribute.
        return _app.getThemeAttributeType();
    }

    @Override
    @Nonnull
    public <T> T visit(final Visitor<T> v) {
        return v.visitCoreApp(this);
    }

    /**
     * Only these three fields feed equals and hashCode, so two configs of the same app and
     * visibility are equal even with different names, positions, icons or colors.
     */
    @Nonnull
    private Object[] hashObjects() {
        return new Object[] { _appId, _app, _initialVisibility };
    }

    @Override
    public boolean equals(final @Nullable Object obj) {
        return this == obj || obj instanceof UserCoreAppConfig
                && Arrays.equals(hashObjects(), ((UserCoreAppConfig) obj).hashObjects());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(hashObjects());
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("appId", _appId).add("app", _app).add("name", _name)
                .add("initialVisibility", _initialVisibility).add("position", _position).add("icon", _icon)
                .add("iconDefaultUrl", _iconDefaultUrl).add("appColor", _appColor)
                .add("homeScreenAppColor", _homeScreenAppColor).toString();
    }
}
