/*
 * Lists the theme attribute kinds. Each constant passes its data type to the constructor, which
 * stores it for getDataType, so callers can branch on COLOR versus IMAGE instead of switching over
 * every constant.
 */
package de.braretix.connect.api.theme.model;

/**
 * Attribute kinds exposed by the API, each fixed to one data type. BRAND_LOGO, EMAIL_HEADER_LOGO
 * and NG_LOGIN_PAGE_LOGO are IMAGE; all others are COLOR.
 */
public enum ThemeAttributeType {
    /**
     * Declaration order fixes ordinal() and the order of values(). Inserting a constant in the
     * middle shifts the ordinals of every constant after it.
     */
    HORIZONTAL_NAVIGATION_BACKGROUND_COLOR(ThemeAttributeDataType.COLOR),
    HORIZONTAL_NAVIGATION_LINK_COLOR(ThemeAttributeDataType.COLOR),
    HORIZONTAL_NAVIGATION_LINE_COLOR(ThemeAttributeDataType.COLOR),
    HORIZONTAL_NAVIGATION_SEARCH_BAR_COLOR(ThemeAttributeDataType.COLOR),
    HORIZONTAL_NAVIGATION_NOTIFICATION_COUNT_COLOR(ThemeAttributeDataType.COLOR),
    BRAND_LOGO(ThemeAttributeDataType.IMAGE),
    EMAIL_HEADER_LOGO(ThemeAttributeDataType.IMAGE),
    EMAIL_BUTTON_COLOR(ThemeAttributeDataType.COLOR),
    EMAIL_BUTTON_TEXT_COLOR(ThemeAttributeDataType.COLOR),
    EMAIL_TEXT_COLOR(ThemeAttributeDataType.COLOR),
    EMAIL_LINK_COLOR(ThemeAttributeDataType.COLOR),
    NG_LOGIN_PAGE_LOGO(ThemeAttributeDataType.IMAGE),
    APP_CONNECT_BACKGROUND_COLOR(ThemeAttributeDataType.COLOR),
    APP_CHAT_BACKGROUND_COLOR(ThemeAttributeDataType.COLOR),
    APP_DRIVE_BACKGROUND_COLOR(ThemeAttributeDataType.COLOR),
    APP_PEOPLE_BACKGROUND_COLOR(ThemeAttributeDataType.COLOR),
    APP_NEWS_BACKGROUND_COLOR(ThemeAttributeDataType.COLOR),
    APP_WIKI_BACKGROUND_COLOR(ThemeAttributeDataType.COLOR),
    APP_ADMIN_BACKGROUND_COLOR(ThemeAttributeDataType.COLOR),
    APP_AI_BACKGROUND_COLOR(ThemeAttributeDataType.COLOR),
    LOADING_PAGE_BACKGROUND_COLOR(ThemeAttributeDataType.COLOR),
    LOADING_PAGE_ICON_COLOR(ThemeAttributeDataType.COLOR);

    /**
     * Set once per constant at declaration and never changed afterwards.
     */
    private final ThemeAttributeDataType _dataType;

    /**
     * Enum constructors are implicitly private, so only the constants above can supply a data
     * type.
     */
    ThemeAttributeType(final ThemeAttributeDataType dataType) {
        _dataType = dataType;
    }

    /**
     * Returns the type given at declaration. For example, EMAIL_HEADER_LOGO gives IMAGE and
     * EMAIL_TEXT_COLOR gives COLOR.
     */
    public ThemeAttributeDataType getDataType() {
        return _dataType;
    }
}
