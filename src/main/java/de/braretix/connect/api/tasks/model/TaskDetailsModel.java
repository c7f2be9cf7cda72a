/*
 * Extends the list view of a task with what only the details view needs: the description, subtasks
 * already turned into TaskModel, and the person map supplied by the caller.
 * FrontendTaskServiceImpl passes a map that covers the task and all its subtasks.
 */
package de.braretix.connect.api.tasks.model;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.tasks.business.model.TaskBO;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A task with its description, its subtasks and the persons they name.
 */
@ParametersAreNonnullByDefault
public class TaskDetailsModel extends TaskModel {

    private final String _description;
    private final ImmutableList<TaskModel> _subtasks;
    private final ImmutableMap<PersonId, TaskPersonModel> _persons;

    public TaskDetailsModel(final TaskBO task, final ImmutableList<TaskModel> subtasks,
            final ImmutableMap<PersonId, TaskPersonModel> persons) {
        super(task);
        // Only the description is copied here; the other task fields are read from the wrapped
        // TaskBO through TaskModel.
        _description = task.getDescription();
        _subtasks = subtasks;
        _persons = persons;
    }

    @Nonnull
    public String getDescription() {
        return _description;
    }

    @Nonnull
    public ImmutableList<TaskModel> getSubtasks() {
        return _subtasks;
    }

    @Nonnull
    public ImmutableMap<PersonId, TaskPersonModel> getPersons() {
        return _persons;
    }
}
