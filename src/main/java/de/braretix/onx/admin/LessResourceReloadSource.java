/*
 * Holds an optional listener, and when a subclass calls reloadLessResources it tells that listener
 * to clear its cached resources; if no listener was set, the call does nothing.
 */
package de.braretix.onx.admin;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public abstract class LessResourceReloadSource {

    @Nullable
    private LessResourceReloadListener _reloadListener;

    public void setReloadListener(final LessResourceReloadListener reloadListener) {
        _reloadListener = reloadListener;
    }

    protected void reloadLessResources() {
        if (_reloadListener != null) {
            _reloadListener.clearCachedResources();
        }
    }
}
