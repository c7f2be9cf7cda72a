package de.braretix.onx.container.shared.model.validation.group;

/**
 * This is used to validate only values and properties that exist on the server-side when vaidation on the
 * client-side has already taken place.
 *
 */
public interface ServerGroup {
}
