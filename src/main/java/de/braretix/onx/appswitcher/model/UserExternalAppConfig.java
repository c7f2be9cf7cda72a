/*
 * Holds one external app as configured for a user: its id, name, target URL, colors, icon, opening
 * flags, visibility, position and a set of clients. All fields are set once in the constructor and
 * only read afterwards. visit dispatches to visitExternalApp, and equality compares a fixed subset
 * of the fields.
 */
package de.braretix.onx.appswitcher.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.ada.model.AdaExternalAppConfigClient;
import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.common.business.configfile.model.InitialVisibility;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import java.util.Arrays;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class UserExternalAppConfig implements UserAppConfig {

    private final AppId _appId;
    private final String _name;
    private final String _url;
    private final String _homeScreenAppColor;
    private final String _icon;
    private final boolean _iFrameApp;
    private final boolean _openInSameTab;
    private final InitialVisibility _initialVisibility;
    private final Integer _position;
    private final String _iconDefaultUrl;
    private final Set<AdaExternalAppConfigClient> _clients;

    /**
     * The clients set is stored as given, and getClients later returns that same reference, so
     * changes the caller makes to it stay visible through this object.
     */
    public UserExternalAppConfig(final AppId appId, final String name, final String url, final String homeScreenAppColor,
            @Nullable final DriveDocumentId icon, final boolean iFrameApp, final boolean openInSameTab,
            final InitialVisibility initialVisibility, final Integer position, final String iconDefaultUrl,
            final Set<AdaExternalAppConfigClient> clients) {
        _appId = appId;
        _name = name;
        _url = url;
        _homeScreenAppColor = homeScreenAppColor;
        // As in the core variant, only the icon document's id string is kept, or null when there
        // is no icon.
        _icon = icon != null ? icon.toDocumentId() : null;
        _iFrameApp = iFrameApp;
        _openInSameTab = openInSameTab;
        _initialVisibility = initialVisibility;
        _position = position;
        _iconDefaultUrl = iconDefaultUrl;
        _clients = clients;
    }

    @Override
    public AppId getAppId() {
        return _appId;
    }

    @Override
    public String getName() {
        return _name;
    }

    @Override
    public JustAppType getType() {
        return JustAppType.EXTERNAL;
    }

    @Nonnull
    public String getUrl() {
        return _url;
    }

    @Override
    @Nonnull
    public String getHomeScreenAppColor() {
        return _homeScreenAppColor;
    }

    @Override
    @CheckForNull
    public String getIcon() {
        return _icon;
    }

    public boolean isiFrameApp() {
        return _iFrameApp;
    }

    public boolean isOpenInSameTab() {
        return _openInSameTab;
    }

    @Override
    public Integer getPosition() {
        return _position;
    }

    @Nonnull
    public String getIconDefaultUrl() {
        return _iconDefaultUrl;
    }

    @Override
    @Nonnull
    public InitialVisibility getInitialVisibility() {
        return _initialVisibility;
    }

    public Set<AdaExternalAppConfigClient> getClients() {
        return _clients;
    }

    @Override
    @Nonnull
    public <T> T visit(final Visitor<T> v) {
        return v.visitExternalApp(this);
    }

    /**
     * Equality and hashing use these eight values, so position, iconDefaultUrl and clients are
     * ignored: two configs differing only in position compare equal and share a hash code. The two
     * booleans are boxed into the array.
     */
    @Nonnull
    private Object[] hashObjects() {
        return new Object[] { _appId, _name, _url, _icon, _homeScreenAppColor, _iFrameApp, _initialVisibility,
                _openInSameTab };
    }

    @Override
    public boolean equals(final @Nullable Object obj) {
        // Both sides build their array with the same method, so elements line up pairwise, and two
        // null icons compare equal.
        return this == obj || obj instanceof UserExternalAppConfig
                && Arrays.equals(hashObjects(), ((UserExternalAppConfig) obj).hashObjects());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(hashObjects());
    }

    @Override
    public String toString() {
        // The home screen color is printed under the label appColor, and position and
        // iconDefaultUrl are not printed.
        return MoreObjects.toStringHelper(this).add("appId", _appId).add("name", _name).add("url", _url)
                .add("icon", _icon).add("appColor", _homeScreenAppColor).add("iFrameApp", _iFrameApp)
                .add("openInSameTab", _openInSameTab).add("initialVisibility", _initialVisibility)
                .add("clients", _clients).toString();
    }

}
