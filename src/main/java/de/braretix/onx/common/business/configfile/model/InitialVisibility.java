package de.braretix.onx.common.business.configfile.model;

/**
 * How an app is shown at first: not at all, shown, or shown and not removable.
 */
public enum InitialVisibility {
    INVISIBLE, VISIBLE, FORCED
}
