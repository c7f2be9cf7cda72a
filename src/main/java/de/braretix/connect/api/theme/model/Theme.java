/*
 * Pairs a theme id with its list of attribute values. Both are stored as given, with no null or
 * duplicate checks.
 */
package de.braretix.connect.api.theme.model;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.design.shared.model.ThemeId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
@Deprecated
public class Theme {
    private final ThemeId _id;
    /**
     * A Guava ImmutableList, so callers of getAttributes cannot change the list held here.
     */
    private final ImmutableList<ThemeAttribute> _attributes;

    public Theme(final ThemeId id, final ImmutableList<ThemeAttribute> attributes) {
        _id = id;
        _attributes = attributes;
    }

    @Nonnull
    public ThemeId getId() {
        return _id;
    }

    @Nonnull
    public ImmutableList<ThemeAttribute> getAttributes() {
        return _attributes;
    }
}
