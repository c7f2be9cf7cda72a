package de.braretix.connect.api.tasks.model;

import de.braretix.onx.common.shared.model.ProfileId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * What the task app needs from the server: the pattern of user image urls and the current user.
 */
@ParametersAreNonnullByDefault
public class TaskConfig {

    private final String _userImageUrlPattern;
    private final ProfileId _currentUserId;

    public TaskConfig(final String userImageUrlPattern, final ProfileId currentUserId) {
        _userImageUrlPattern = userImageUrlPattern;
        _currentUserId = currentUserId;
    }

    @Nonnull
    public String getUserImageUrlPattern() {
        return _userImageUrlPattern;
    }

    @Nonnull
    public ProfileId getCurrentUserId() {
        return _currentUserId;
    }
}
