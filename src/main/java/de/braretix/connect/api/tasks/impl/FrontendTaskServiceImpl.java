/*
 * Builds the task app's read models from TaskDAO results and the person lookup of
 * FrontendTaskPersonService. Single-task reads go through readableTask, which checks TASK_READ
 * against the authorization context. Filter results are scoped by passing the caller's person id
 * to the DAO, and a task list is checked by ownership. Either failed check surfaces as
 * NoSuchElementApiException.
 */
package de.braretix.connect.api.tasks.impl;

import com.google.common.collect.ImmutableList;

import de.braretix.connect.api.common.exception.NoSuchElementApiException;
import de.braretix.connect.api.tasks.FrontendTaskPersonService;
import de.braretix.connect.api.tasks.FrontendTaskService;
import de.braretix.connect.api.tasks.model.TaskDetailsModel;
import de.braretix.connect.api.tasks.model.TaskFilterResultModel;
import de.braretix.connect.api.tasks.model.TaskListModel;
import de.braretix.connect.api.tasks.model.TaskListTeaserModel;
import de.braretix.connect.api.tasks.model.TaskModel;
import de.braretix.onx.tasks.authorization.TaskAction;
import de.braretix.onx.tasks.authorization.TaskAuthorizationContext;
import de.braretix.onx.tasks.business.model.TaskBO;
import de.braretix.onx.tasks.business.model.TaskListBO;
import de.braretix.onx.tasks.integration.persistence.TaskDAO;
import de.braretix.onx.tasks.shared.model.TaskFilterId;
import de.braretix.onx.tasks.shared.model.TaskFilterIds;
import de.braretix.onx.tasks.shared.model.TaskId;
import de.braretix.onx.tasks.shared.model.TaskListId;
import de.braretix.onx.tasks.shared.model.TaskStatus;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * A task the user may not read looks the same as a missing one.
 */
@Service
@ParametersAreNonnullByDefault
public class FrontendTaskServiceImpl implements FrontendTaskService {

    private final TaskDAO _taskDAO;
    private final FrontendTaskPersonService _personService;

    @Autowired
    public FrontendTaskServiceImpl(final TaskDAO taskDAO, final FrontendTaskPersonService personService) {
        _taskDAO = taskDAO;
        _personService = personService;
    }

    @Override
    @Nonnull
    public TaskDetailsModel getTaskDetails(final TaskId taskId, final TaskAuthorizationContext authCtx) {
        // Subtasks are fetched only once the parent has passed the read check; they get no check
        // of their own.
        final TaskBO task = readableTask(taskId, authCtx);
        final ImmutableList<TaskBO> subtasks = _taskDAO.getSubtasks(taskId);
        // Persons are resolved for the parent and all subtasks in one call, so a single map serves
        // the whole details view.
        return new TaskDetailsModel(task, toModels(subtasks),
                _personService.getPersonsForTasks(ImmutableList.<TaskBO>builder().add(task).addAll(subtasks).build()));
    }

    @Override
    @Nonnull
    public TaskModel getTask(final TaskId taskId, final TaskAuthorizationContext authCtx) {
        // Unlike getTaskDetails, this loads no subtasks and no persons.
        return new TaskModel(readableTask(taskId, authCtx));
    }

    @Override
    @Nonnull
    public TaskFilterResultModel getTaskList(final TaskFilterId filterId, final TaskStatus statusFilter, final int offset,
            final int limit, final TaskAuthorizationContext authCtx) {
        // All matching tasks are loaded and paged in memory, so the total is exact and the DAO
        // needs no paging.
        final ImmutableList<TaskBO> all = _taskDAO.getTasks(filterId, authCtx.getPersonId(), statusFilter);
        // For example, 25 tasks with offset 20 and limit 10 give the last 5; an offset past the
        // end gives an empty page. A negative offset or limit makes skip or limit throw
        // IllegalArgumentException.
        final ImmutableList<TaskBO> page = all.stream().skip(offset).limit(limit).collect(ImmutableList.toImmutableList());
        // Persons are resolved for the page only, not for every matching task.
        return new TaskFilterResultModel(toModels(page), all.size(), _personService.getPersonsForTasks(page));
    }

    @Override
    @Nonnull
    public ImmutableList<TaskListTeaserModel> getTaskLists(final TaskAuthorizationContext authCtx) {
        // Only the caller's own lists are returned, each reduced to its id and name.
        return _taskDAO.getTaskListsOfOwner(authCtx.getPersonId()).stream()
                .map(TaskListTeaserModel::new)
                .collect(ImmutableList.toImmutableList());
    }

    @Override
    @Nonnull
    public TaskListModel getTaskList(final TaskListId id, final TaskAuthorizationContext authCtx) {
        final TaskListBO list = _taskDAO.getTaskList(id);
        // A list owned by someone else gets the same answer as a missing one.
        if (list == null || !list.getOwnerId().equals(authCtx.getPersonId())) {
            throw new NoSuchElementApiException("no task list " + id);
        }
        // Only open tasks are included, read through the filter id derived from the list and the
        // caller's person id.
        return new TaskListModel(list, toModels(_taskDAO.getTasks(TaskFilterIds.ofList(id),
                authCtx.getPersonId(), TaskStatus.OPEN)));
    }

    private TaskBO readableTask(final TaskId taskId, final TaskAuthorizationContext authCtx) {
        final TaskBO task = _taskDAO.getTask(taskId);
        // The task is read before the permission check, and the check uses the requested id.
        if (task == null || !authCtx.may(taskId, TaskAction.TASK_READ)) {
            throw new NoSuchElementApiException("no task " + taskId);
        }
        return task;
    }

    private static ImmutableList<TaskModel> toModels(final ImmutableList<TaskBO> tasks) {
        // Each model wraps its TaskBO instead of copying fields, and the list order is kept.
        return tasks.stream().map(TaskModel::new).collect(ImmutableList.toImmutableList());
    }
}
