/*
 * Lists the theme attributes that can be set. Each attribute is bound to a fixed data type, COLOR
 * or IMAGE, given when the constant is declared. Code holding an attribute can therefore ask how
 * its value is to be read.
 */
package de.braretix.connect.api.theme.model;

import static de.braretix.connect.api.theme.model.ThemeAttributeDataType.COLOR;
import static de.braretix.connect.api.theme.model.ThemeAttributeDataType.IMAGE;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public enum ThemeAttributeType {
    // HORIZONTAL NAVIGATION
    HORIZONTAL_NAVIGATION_BACKGROUND_COLOR(COLOR),
    HORIZONTAL_NAVIGATION_LINK_COLOR(COLOR),
    HORIZONTAL_NAVIGATION_LINE_COLOR(COLOR),
    HORIZONTAL_NAVIGATION_SEARCH_BAR_COLOR(COLOR),
    HORIZONTAL_NAVIGATION_NOTIFICATION_COUNT_COLOR(COLOR),

    // LOGO
    BRAND_LOGO(IMAGE),

    // EMAIL
    EMAIL_HEADER_LOGO(IMAGE),

    EMAIL_BUTTON_COLOR(COLOR),
    EMAIL_BUTTON_TEXT_COLOR(COLOR),
    EMAIL_TEXT_COLOR(COLOR),
    EMAIL_LINK_COLOR(COLOR),

    // LOGIN PAGE
    NG_LOGIN_PAGE_BACKGROUND_GRADIENT_START_COLOR(COLOR),
    NG_LOGIN_TEXT_COLOR(COLOR),
    NG_LOGIN_LINK_COLOR(COLOR),
    NG_LOGIN_BUTTON_BACKGROUND_COLOR(COLOR),
    NG_LOGIN_BUTTON_TEXT_COLOR(COLOR),
    NG_LOGIN_PAGE_LOGO(IMAGE),

    // APP COLORS
    APP_CONNECT_BACKGROUND_COLOR(COLOR),
    APP_CHAT_BACKGROUND_COLOR(COLOR),
    APP_DRIVE_BACKGROUND_COLOR(COLOR),
    APP_PEOPLE_BACKGROUND_COLOR(COLOR),
    APP_NEWS_BACKGROUND_COLOR(COLOR),
    APP_WIKI_BACKGROUND_COLOR(COLOR),
    /**
     * Ordinals and the order of values() follow this declaration order, so reordering constants
     * changes both.
     */
    APP_ADMIN_BACKGROUND_COLOR(COLOR),;


    /**
     * Set once per constant. It is non-null for every constant declared here, since each one
     * passes COLOR or IMAGE.
     */
    private final ThemeAttributeDataType _dataType;

    private ThemeAttributeType(final ThemeAttributeDataType dataType) {
        _dataType = dataType;
    }

    @Nonnull
    public ThemeAttributeDataType getDataType() {
        return _dataType;
    }

}
