package de.braretix.onx.profile.business.events;

import de.braretix.onx.common.business.events.ServerEvent;

/**
 * The profile attribute configuration was changed.
 */
public class ProfileAttributeConfigurationChangedEvent implements ServerEvent {
}
