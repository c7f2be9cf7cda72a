package de.braretix.connect.api.theme.model;

/**
 * Kind of value a theme attribute carries: a color code or an image.
 */
public enum ThemeAttributeDataType {
    COLOR,
    IMAGE
}
