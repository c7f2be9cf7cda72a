package de.braretix.onx.common.shared.property.marker;

/**
 * Marker for dictionaries of fixed texts (methods without arguments).
 */
public interface DynamicPropertyConstants extends DynamicProperty {

}
