package de.braretix.onx.common.shared.property.marker;

/**
 * Marker for dictionaries of messages whose {n} placeholders are filled from the arguments.
 */
public interface DynamicPropertyMessages extends DynamicProperty {

}
