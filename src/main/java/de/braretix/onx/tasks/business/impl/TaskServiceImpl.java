/*
 * Implements task changes on top of TaskDAO, and each edit method first asks the caller's
 * TaskAuthorizationContext for the needed action before writing. createTask does its own checks
 * instead, since no task exists yet: it verifies list ownership and picks the assignee from the
 * filter kind. reorderTasks rebuilds the whole order of the filter and rewrites every position in
 * one transaction.
 */
package de.braretix.onx.tasks.business.impl;

import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.google.common.base.Strings;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.tasks.authorization.TaskAction;
import de.braretix.onx.tasks.authorization.TaskAuthorizationContext;
import de.braretix.onx.tasks.business.TaskService;
import de.braretix.onx.tasks.business.model.TaskBO;
import de.braretix.onx.tasks.business.model.TaskListBO;
import de.braretix.onx.tasks.integration.persistence.TaskDAO;
import de.braretix.onx.tasks.shared.model.TaskFilterId;
import de.braretix.onx.tasks.shared.model.TaskId;
import de.braretix.onx.tasks.shared.model.TaskStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@ParametersAreNonnullByDefault
public class TaskServiceImpl implements TaskService {

    private final TaskDAO _taskDAO;

    @Autowired
    public TaskServiceImpl(final TaskDAO taskDAO) {
        _taskDAO = taskDAO;
    }

    @Override
    @Nonnull
    public TaskId createTask(final TaskFilterId filterId, @Nullable final String name,
            final TaskAuthorizationContext authCtx) {
        final PersonId me = authCtx.getPersonId();
        // Only LIST filters carry a list id; for MY and CREATED the task is inserted with no list
        // and no ownership check.
        if (filterId.getListId() != null) {
            final TaskListBO list = _taskDAO.getTaskList(filterId.getListId());
            if (list == null) {
                throw new NoSuchElementException("no task list " + filterId.getListId());
            }
            if (!list.getOwnerId().equals(me)) {
                throw new PermissionDeniedException("task list " + list.getId() + " is not the user's");
            }
        }
        // A null name becomes the empty string and whitespace is trimmed. The creator is always
        // the user, who is the assignee only for MY, so a task created under CREATED or a list
        // starts unassigned.
        return _taskDAO.insertTask(filterId.getListId(), Strings.nullToEmpty(name).trim(), me,
                filterId.getKind() == TaskFilterId.Kind.MY ? me : null);
    }

    @Override
    public void deleteTaskAndSubtasks(final TaskId taskId, final TaskAuthorizationContext authCtx) {
        // Delete needs TASK_DELETE, which TaskAuthorizationContextImpl grants only to the creator
        // (of the parent, for a subtask); the check throws before anything is removed.
        authCtx.check(taskId, TaskAction.TASK_DELETE);
        _taskDAO.deleteTaskAndSubtasks(taskId);
    }

    @Override
    public void setStatus(final TaskId taskId, final TaskStatus status, final PersonId executorId,
            final TaskAuthorizationContext authCtx) {
        // executorId is stored as given, not taken from authCtx, so the caller decides who is
        // recorded as having set the status.
        authCtx.check(taskId, TaskAction.TASK_EDIT);
        _taskDAO.updateStatus(taskId, status, executorId);
    }

    @Override
    public void setName(final TaskId taskId, final String name, final TaskAuthorizationContext authCtx) {
        authCtx.check(taskId, TaskAction.TASK_EDIT);
        _taskDAO.updateName(taskId, name);
    }

    @Override
    public void setAssignee(final TaskId taskId, @Nullable final PersonId assigneeId,
            final TaskAuthorizationContext authCtx) {
        authCtx.check(taskId, TaskAction.TASK_EDIT);
        _taskDAO.updateAssignee(taskId, assigneeId);
    }

    @Override
    public void setDescription(final TaskId taskId, final String description, final TaskAuthorizationContext authCtx) {
        authCtx.check(taskId, TaskAction.TASK_EDIT);
        _taskDAO.updateDescription(taskId, description);
    }

    @Override
    public void setDueDate(final TaskId taskId, @Nullable final DateTime dueDate, final TaskAuthorizationContext authCtx) {
        authCtx.check(taskId, TaskAction.TASK_EDIT);
        _taskDAO.updateDueDate(taskId, dueDate);
    }

    @Override
    @Transactional
    public void reorderTasks(final TaskFilterId filterId, final TaskId taskId, final TaskId targetTaskId,
            final TaskAuthorizationContext authCtx) {
        authCtx.check(taskId, TaskAction.TASK_EDIT);
        final List<TaskId> order = new ArrayList<>();
        // Reads the filter's tasks in stored position order, including all statuses because the
        // status argument is null.
        for (final TaskBO task : _taskDAO.getTasks(filterId, authCtx.getPersonId(), null)) {
            order.add(task.getId());
        }
        final int target = order.indexOf(targetTaskId);
        // The target index is taken before removal, so the moved task ends up at the target's old
        // index. With [A,B,C,D], moving A onto C gives target 2, then [B,C,D], then [B,C,A,D];
        // moving D onto B gives [A,D,B,C]. If either id is not in the filter, the method throws.
        if (!order.remove(taskId) || target < 0) {
            throw new NoSuchElementException("task " + taskId + " or " + targetTaskId + " is not in filter " + filterId);
        }
        order.add(target, taskId);
        // Every task of the filter gets its index as its new position, from 0 upward, even tasks
        // that did not move; @Transactional keeps these updates together.
        for (int i = 0; i < order.size(); i++) {
            _taskDAO.updatePosition(order.get(i), i);
        }
    }
}
