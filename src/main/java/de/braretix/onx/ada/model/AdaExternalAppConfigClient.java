package de.braretix.onx.ada.model;

/**
 * The clients an external app is shown in.
 */
public enum AdaExternalAppConfigClient {
    DESKTOP,
    MOBILE
}
