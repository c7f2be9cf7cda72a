/*
 * Immutable value for one task list read by TaskDAO.toTaskList; TaskServiceImpl compares its owner
 * with the current user before creating a task in the list.
 */
package de.braretix.onx.tasks.business.model;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.tasks.shared.model.TaskListId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A named list of tasks of its owner.
 */
@ParametersAreNonnullByDefault
public final class TaskListBO {

    private final TaskListId _id;
    private final PersonId _ownerId;
    private final String _name;

    /**
     * No argument is checked for null here.
     */
    public TaskListBO(final TaskListId id, final PersonId ownerId, final String name) {
        _id = id;
        _ownerId = ownerId;
        _name = name;
    }

    @Nonnull
    public TaskListId getId() {
        return _id;
    }

    @Nonnull
    public PersonId getOwnerId() {
        return _ownerId;
    }

    @Nonnull
    public String getName() {
        return _name;
    }
}
