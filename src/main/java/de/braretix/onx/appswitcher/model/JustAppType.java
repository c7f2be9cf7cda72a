package de.braretix.onx.appswitcher.model;

/**
 * The kind of an app in the app switcher; the names are the JSON type ids of {@link UserAppConfig}.
 */
public enum JustAppType {
    CORE,
    EXTERNAL
}
