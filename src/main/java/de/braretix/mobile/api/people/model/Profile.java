/*
 * Immutable summary of a profile: id, display name, state and image URL. The getters are marked
 * non-null, but the constructor checks nothing, so callers must pass non-null values.
 * ProfileDetails copies these four values into its own instance through this constructor.
 */
package de.braretix.mobile.api.people.model;

import de.braretix.onx.common.shared.model.ProfileId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class Profile {
    private final ProfileId _id;
    private final String _name;
    private final ProfileState _state;
    private final String _imageUrl;

    public Profile(
            final ProfileId id,
            final String name,
            final ProfileState state,
            final String imageUrl) {
        _id = id;
        _name = name;
        _state = state;
        _imageUrl = imageUrl;
    }

    @Nonnull
    public ProfileId getId() {
        return _id;
    }

    @Nonnull
    public String getName() {
        return _name;
    }

    @Nonnull
    public ProfileState getState() {
        return _state;
    }

    @Nonnull
    public String getImageUrl() {
        return _imageUrl;
    }
}
