package de.braretix.onx.admin;

/**
 * Told by a {@link LessResourceReloadSource} to drop its cached LESS resources.
 */
public interface LessResourceReloadListener {

    void clearCachedResources();
}
