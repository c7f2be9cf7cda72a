package de.braretix.onx.ada.model;

/**
 * Where an external app's URL is opened.
 */
public enum OpenUrlIn {
    NEW_TAB,
    SAME_TAB,
    IFRAME
}
