package de.braretix.onx.ada.model;

/**
 * How an app is placed on the home screen. Declared from weakest to strongest, so the natural order
 * picks the strongest placement as maximum.
 */
public enum AppPlacementType {
    OPTIONAL,
    RECOMMENDED,
    MANDATORY
}
