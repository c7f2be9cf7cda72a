/*
 * Names the queues by the path segment each uses and maps such a path name back to its constant.
 */
package de.braretix.onx.monitoring.business.model;

import java.util.HashMap;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public enum QueueName {
    ITEM_VISIBILITY("item-visibility");

    private final String _pathName;

    QueueName(final String pathName) {
        this._pathName = pathName;
    }

    @Nonnull
    public String getPathName() {
        return _pathName;
    }

    /**
     * Filled once in the static block below, after all constants exist, keyed by path name.
     */
    private static final HashMap<String, QueueName> PATH_NAME_MAP;

    static {
        PATH_NAME_MAP = new HashMap<>();
        for (final QueueName queueName : values()) {
            PATH_NAME_MAP.put(queueName.getPathName(), queueName);
        }
    }

    @CheckForNull
    public static QueueName byPathName(final String pathName) {
        // Exact, case-sensitive match; an unknown path name gives null.
        return PATH_NAME_MAP.get(pathName);
    }
}
