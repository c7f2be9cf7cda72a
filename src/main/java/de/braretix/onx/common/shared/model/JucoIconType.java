/*
 * Serializable icon reference whose only method returns the icon's type string.
 */
package de.braretix.onx.common.shared.model;

import java.io.Serializable;

/**
 * Names an icon.
 */
public interface JucoIconType extends Serializable {

	String getType();
}
