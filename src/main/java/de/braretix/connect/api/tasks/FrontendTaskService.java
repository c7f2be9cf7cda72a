/*
 * Declares the read side of the task frontend. Each method takes the caller's task authorization
 * context along with the ids and returns a ready-made view model: a single task, its details, a
 * filtered and paged result, or the task lists. Arguments and results are declared non-null. The
 * controller calls these after its own writes so that it responds with the stored state.
 */
package de.braretix.connect.api.tasks;

import com.google.common.collect.ImmutableList;

import de.braretix.connect.api.tasks.model.TaskDetailsModel;
import de.braretix.connect.api.tasks.model.TaskFilterResultModel;
import de.braretix.connect.api.tasks.model.TaskListModel;
import de.braretix.connect.api.tasks.model.TaskListTeaserModel;
import de.braretix.connect.api.tasks.model.TaskModel;
import de.braretix.onx.tasks.authorization.TaskAuthorizationContext;
import de.braretix.onx.tasks.shared.model.TaskFilterId;
import de.braretix.onx.tasks.shared.model.TaskId;
import de.braretix.onx.tasks.shared.model.TaskListId;
import de.braretix.onx.tasks.shared.model.TaskStatus;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface FrontendTaskService {

    @Nonnull
    TaskDetailsModel getTaskDetails(TaskId task, TaskAuthorizationContext authCtx);

    @Nonnull
    TaskModel getTask(TaskId taskId, TaskAuthorizationContext authCtx);

    /**
     * The controller passes offset 0 and limit Integer.MAX_VALUE when a request leaves them out.
     */
    @Nonnull
    TaskFilterResultModel getTaskList(TaskFilterId filterId, TaskStatus statusFilter, int offset, int limit,
            TaskAuthorizationContext authCtx);

    @Nonnull
    ImmutableList<TaskListTeaserModel> getTaskLists(TaskAuthorizationContext authCtx);

    @Nonnull
    TaskListModel getTaskList(TaskListId id, TaskAuthorizationContext authCtx);
}
