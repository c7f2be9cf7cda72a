/*
 * Immutable value holding one task as read by TaskDAO, with ids wrapped in their typed classes and
 * the due date as a Joda DateTime. A null list id or parent id marks a task outside any list or a
 * top-level task; assignee, executor and due date may also be null. Authorization reads creator
 * and assignee from it, after resolving a subtask to its parent.
 */
package de.braretix.onx.tasks.business.model;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.tasks.shared.model.TaskId;
import de.braretix.onx.tasks.shared.model.TaskListId;
import de.braretix.onx.tasks.shared.model.TaskStatus;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

/**
 * One stored task. A subtask names its task as parent; a task of a task list names the list.
 */
@ParametersAreNonnullByDefault
public final class TaskBO {

    private final TaskId _id;
    private final TaskListId _listId;
    /**
     * TaskAuthorizationContextImpl follows only this one level, so a subtask's own creator and
     * assignee are never used for rights.
     */
    private final TaskId _parentId;
    private final String _name;
    private final String _description;
    private final TaskStatus _status;
    private final PersonId _creatorId;
    private final PersonId _assigneeId;
    private final PersonId _executorId;
    private final DateTime _dueDate;
    /**
     * TaskServiceImpl.reorderTasks rewrites this to 0, 1, 2 and so on, in the filter's order.
     */
    private final long _position;

    /**
     * Stores the arguments as given without null checks; the package's non-null default only
     * guides static analysis.
     */
    public TaskBO(final TaskId id, @Nullable final TaskListId listId, @Nullable final TaskId parentId, final String name,
            final String description, final TaskStatus status, final PersonId creatorId, @Nullable final PersonId assigneeId,
            @Nullable final PersonId executorId, @Nullable final DateTime dueDate, final long position) {
        _id = id;
        _listId = listId;
        _parentId = parentId;
        _name = name;
        _description = description;
        _status = status;
        _creatorId = creatorId;
        _assigneeId = assigneeId;
        _executorId = executorId;
        _dueDate = dueDate;
        _position = position;
    }

    @Nonnull
    public TaskId getId() {
        return _id;
    }

    @CheckForNull
    public TaskListId getListId() {
        return _listId;
    }

    @CheckForNull
    public TaskId getParentId() {
        return _parentId;
    }

    @Nonnull
    public String getName() {
        return _name;
    }

    @Nonnull
    public String getDescription() {
        return _description;
    }

    @Nonnull
    public TaskStatus getStatus() {
        return _status;
    }

    @Nonnull
    public PersonId getCreatorId() {
        return _creatorId;
    }

    @CheckForNull
    public PersonId getAssigneeId() {
        return _assigneeId;
    }

    /**
     * The person who last set the status.
     */
    @CheckForNull
    public PersonId getExecutorId() {
        return _executorId;
    }

    @CheckForNull
    public DateTime getDueDate() {
        return _dueDate;
    }

    /**
     * Order of the task within its filters, ascending.
     */
    public long getPosition() {
        return _position;
    }
}
