package de.braretix.onx.common.business.configfile;

import de.braretix.onx.common.business.events.ServerEvent;

/**
 * Posted after a config file was (re)loaded.
 */
public enum ConfigFileChangeEvent implements ServerEvent {
    INSTANCE
}
