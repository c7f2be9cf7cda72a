package de.braretix.mobile.api.people.model;

/**
 * The state of a profile as the mobile clients show it.
 */
public enum ProfileState {
    ACTIVE,
    DEACTIVATED,
    BLOCKED,
    DEACTIVATED_BLOCKED,
    DELETED
}
