/*
 * Adds task models to the id and name taken from TaskListTeaserModel, giving the full view of a
 * single task list.
 */
package de.braretix.connect.api.tasks.model;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.tasks.business.model.TaskListBO;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A task list with its open tasks.
 */
@ParametersAreNonnullByDefault
public class TaskListModel extends TaskListTeaserModel {

    private final ImmutableList<TaskModel> _tasks;

    public TaskListModel(final TaskListBO list, final ImmutableList<TaskModel> tasks) {
        super(list);
        // Stored as given; which tasks appear and in what order is decided by the caller.
        _tasks = tasks;
    }

    @Nonnull
    public ImmutableList<TaskModel> getTasks() {
        return _tasks;
    }
}
