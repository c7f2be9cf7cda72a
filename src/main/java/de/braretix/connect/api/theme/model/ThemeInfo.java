/*
 * Carries only a theme id, which is passed in and returned unchanged.
 */
package de.braretix.connect.api.theme.model;

import de.braretix.onx.design.shared.model.ThemeId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ThemeInfo {
    private final ThemeId _id;

    /**
     * There is no null check here; the class-level annotation marks the argument as non-null by
     * default.
     */
    public ThemeInfo(final ThemeId id) {
        _id = id;
    }

    @Nonnull
    public ThemeId getId() {
        return _id;
    }
}
