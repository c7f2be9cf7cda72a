package de.braretix.onx.tasks.shared.model;

/**
 * Stored by name.
 */
public enum TaskStatus {
    OPEN, DONE
}
