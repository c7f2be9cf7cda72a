/*
 * Computes and caches, per task id, the set of actions that the context's user may perform on a
 * task. may() fills the _rights map on first use through loadRights, which reads the task from
 * TaskDAO and, for a subtask, its parent. check() wraps may() and turns a refusal into
 * PermissionDeniedException. The cache lives as long as the instance and is a plain HashMap.
 */
package de.braretix.onx.tasks.authorization.impl;

import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.tasks.authorization.TaskAction;
import de.braretix.onx.tasks.authorization.TaskAuthorizationContext;
import de.braretix.onx.tasks.business.model.TaskBO;
import de.braretix.onx.tasks.integration.persistence.TaskDAO;
import de.braretix.onx.tasks.shared.model.TaskId;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The creator and the assignee of a task may read and edit it; only its creator may delete it.
 * A subtask has the rights of its task.
 */
@ParametersAreNonnullByDefault
public class TaskAuthorizationContextImpl implements TaskAuthorizationContext {

    /**
     * Shared empty result for unknown tasks and for users who are neither creator nor assignee.
     */
    private static final ImmutableSet<TaskAction> NOTHING = ImmutableSet.of();

    private final AuthorizationCheckContextWithUserId _context;
    private final TaskDAO _taskDAO;
    private final Map<TaskId, ImmutableSet<TaskAction>> _rights = new HashMap<>();

    public TaskAuthorizationContextImpl(final AuthorizationCheckContextWithUserId context, final TaskDAO taskDAO) {
        _context = context;
        _taskDAO = taskDAO;
    }

    @Override
    @Nonnull
    public PersonId getPersonId() {
        return _context.getUserId();
    }

    @Override
    public boolean may(final TaskId taskId, final TaskAction action) {
        // computeIfAbsent stores the loaded set, so each task id is read from the database at most
        // once per context, including ids that resolve to NOTHING.
        return _rights.computeIfAbsent(taskId, this::loadRights).contains(action);
    }

    @Override
    public void check(final TaskId taskId, final TaskAction action) throws PermissionDeniedException {
        if (!may(taskId, action)) {
            throw new PermissionDeniedException(action + " on task " + taskId + " not allowed");
        }
    }

    private ImmutableSet<TaskAction> loadRights(final TaskId taskId) {
        TaskBO task = _taskDAO.getTask(taskId);
        // Only one level is followed, so a subtask takes its parent's creator and assignee; if the
        // parent row is missing, task becomes null and no rights result.
        if (task != null && task.getParentId() != null) {
            task = _taskDAO.getTask(task.getParentId());
        }
        if (task == null) {
            return NOTHING;
        }
        final PersonId me = getPersonId();
        // The creator gets every TaskAction, including TASK_DELETE; the assignee check below only
        // runs for someone who is not the creator.
        if (me.equals(task.getCreatorId())) {
            return ImmutableSet.copyOf(TaskAction.values());
        }
        return me.equals(task.getAssigneeId()) ? ImmutableSet.of(TaskAction.TASK_READ, TaskAction.TASK_EDIT) : NOTHING;
    }
}
