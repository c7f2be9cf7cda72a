package de.braretix.onx.migration.shared.server.model;

/**
 * One imported item.
 */
public interface ImportModel {
}
