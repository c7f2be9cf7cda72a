package com.ellebex.superoperty.event;

/**
 * What happened to a property: a domain got a value of its own (ADDED), a value changed
 * (MODIFIED), or a domain dropped its own value (REMOVED).
 */
public enum ChangeType {
    ADDED,
    MODIFIED,
    REMOVED
}
