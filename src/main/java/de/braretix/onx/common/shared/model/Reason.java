package de.braretix.onx.common.shared.model;

/**
 * Marker for the reasons a validation failed.
 */
public interface Reason {

}
