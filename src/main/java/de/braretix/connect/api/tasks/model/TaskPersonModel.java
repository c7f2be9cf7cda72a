/*
 * Immutable holder of one task person's profile id, name and optional image. The constructor sets
 * all three final fields and the getters return them unchanged.
 */
package de.braretix.connect.api.tasks.model;

import de.braretix.onx.common.shared.model.ProfileId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A creator, assignee or executor of a task; the image goes into TaskConfig's user image pattern.
 */
@ParametersAreNonnullByDefault
public class TaskPersonModel {

    private final ProfileId _id;
    private final String _name;
    private final String _image;

    /**
     * The id and name fall under the package's non-null default, while the image may be null.
     * getImage then returns null.
     */
    public TaskPersonModel(final ProfileId id, final String name, @Nullable final String image) {
        _id = id;
        _name = name;
        _image = image;
    }

    @Nonnull
    public ProfileId getId() {
        return _id;
    }

    @Nonnull
    public String getName() {
        return _name;
    }

    @CheckForNull
    public String getImage() {
        return _image;
    }
}
