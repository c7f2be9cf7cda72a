package de.braretix.onx.server.model;

/**
 * State of one update process of a version; stored by name.
 */
public enum JucoVersionUpdateProcessStatus {

	REQUIRED,

	COMPLETE
}
