package de.braretix.onx.tasks.business;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.tasks.authorization.TaskAuthorizationContext;
import de.braretix.onx.tasks.shared.model.TaskFilterId;
import de.braretix.onx.tasks.shared.model.TaskId;
import de.braretix.onx.tasks.shared.model.TaskStatus;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

/**
 * Changes tasks. Every method checks the task rights of the given context first.
 */
@ParametersAreNonnullByDefault
public interface TaskService {

    /**
     * Creates a task of the current user with the defaults of the filter: in "my" it is assigned
     * to the user, in a list it belongs to the list (which must be the user's).
     */
    @Nonnull
    TaskId createTask(TaskFilterId filterId, @Nullable String name, TaskAuthorizationContext authCtx);

    void deleteTaskAndSubtasks(TaskId taskId, TaskAuthorizationContext authCtx);

    void setStatus(TaskId taskId, TaskStatus status, PersonId executorId, TaskAuthorizationContext authCtx);

    void setName(TaskId taskId, String name, TaskAuthorizationContext authCtx);

    void setAssignee(TaskId taskId, @Nullable PersonId assigneeId, TaskAuthorizationContext authCtx);

    void setDescription(TaskId taskId, String description, TaskAuthorizationContext authCtx);

    void setDueDate(TaskId taskId, @Nullable DateTime dueDate, TaskAuthorizationContext authCtx);

    /**
     * Moves taskId to the position of targetTaskId within the filter; the tasks between move by
     * one.
     */
    void reorderTasks(TaskFilterId filterId, TaskId taskId, TaskId targetTaskId, TaskAuthorizationContext authCtx);
}
