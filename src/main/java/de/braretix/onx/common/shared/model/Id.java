package de.braretix.onx.common.shared.model;

import java.io.Serializable;

/**
 * Marker for the ids of the domain objects.
 */
public interface Id extends Serializable {

}
