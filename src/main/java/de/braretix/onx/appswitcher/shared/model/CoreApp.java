/*
 * Lists the fixed built-in apps, each with an upper-case name, a lower-case simple name that
 * becomes its AppId, and the theme attribute for its background color. Lookups go either by
 * constant name through valueOfOrNull or by id through byAppId, both returning null when nothing
 * matches.
 */
package de.braretix.onx.appswitcher.shared.model;

import com.google.common.base.Function;

import de.braretix.onx.design.shared.model.ThemeAttributeType;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public enum CoreApp {

    CONVERSATIONS("CONVERSATIONS", "chat", ThemeAttributeType.APP_CHAT_BACKGROUND_COLOR),
    SOCIAL("SOCIAL", "connect", ThemeAttributeType.APP_CONNECT_BACKGROUND_COLOR),
    DRIVE("DRIVE", "drive", ThemeAttributeType.APP_DRIVE_BACKGROUND_COLOR),
    PEOPLE("PEOPLE", "people", ThemeAttributeType.APP_PEOPLE_BACKGROUND_COLOR),
    NEWS("NEWS", "news", ThemeAttributeType.APP_NEWS_BACKGROUND_COLOR),
    WIKI("WIKI", "wiki", ThemeAttributeType.APP_WIKI_BACKGROUND_COLOR),
    ADMIN("ADMIN", "admin", ThemeAttributeType.APP_ADMIN_BACKGROUND_COLOR),
    // served by the connect API (task_app), so it takes the connect app's color
    TASKS("TASKS", "tasks", ThemeAttributeType.APP_CONNECT_BACKGROUND_COLOR);

    /**
     * A Guava Function from a CoreApp to its getName value, for use in collection transforms.
     */
    public static final Function<CoreApp, String> TO_NAME = new NullPermeableFunction<CoreApp, String>() {
        @Override
        protected @Nonnull String applySafe(@Nonnull final CoreApp input) {
            return input.getName();
        }
    };

    private final AppId _appId;
    private final String _name;
    private final String _simpleName;
    private final ThemeAttributeType _themeAttributeType;

    CoreApp(final String name, final String simpleName, final ThemeAttributeType themeAttributeType) {
        _name = name;
        _simpleName = simpleName;
        _themeAttributeType = themeAttributeType;
        // Each id is built from the simple name, so CONVERSATIONS gets an id made from "chat", not
        // from "CONVERSATIONS".
        _appId = new AppId(simpleName);
    }

    @Nonnull
    public String getName() {
        return _name;
    }

    @Nonnull
    public String getSimpleName() {
        return _simpleName;
    }

    @Nonnull
    public ThemeAttributeType getThemeAttributeType() {
        return _themeAttributeType;
    }

    /**
     * valueOf throws NullPointerException for a null name and IllegalArgumentException for an
     * unknown one, and both become null here. It matches constant names only, so "chat" gives null
     * while "CONVERSATIONS" gives CONVERSATIONS.
     */
    @CheckForNull
    public static CoreApp valueOfOrNull(final String name) {
        try {
            return CoreApp.valueOf(name);
        } catch (NullPointerException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Scans the constants in declaration order and returns the first whose id equals appId; since
     * the simple names are all distinct, at most one can match.
     */
    @CheckForNull
    public static CoreApp byAppId(final AppId appId) {
        for (final CoreApp app : CoreApp.values()) {
            if (app.getAppId().equals(appId)) {
                return app;
            }
        }
        return null;
    }

    @Nonnull
    public AppId getAppId() {
        return _appId;
    }

}
