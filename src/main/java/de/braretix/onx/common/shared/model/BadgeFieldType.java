package de.braretix.onx.common.shared.model;

/**
 * How the contents of a badge field are shown.
 */
public enum BadgeFieldType {
	VALUES, SELECT_VALUES
}
