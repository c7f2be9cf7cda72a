/*
 * Wraps a TaskBO and exposes its fields through getters that read the wrapped object on each call.
 * Person fields are converted from PersonId to ProfileId. The optional assignee and executor stay
 * null when absent, and list id, parent id and due date may also be null.
 */
package de.braretix.connect.api.tasks.model;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.tasks.business.model.TaskBO;
import de.braretix.onx.tasks.shared.model.TaskId;
import de.braretix.onx.tasks.shared.model.TaskListId;
import de.braretix.onx.tasks.shared.model.TaskStatus;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

/**
 * A task as the task app shows it in a list. Persons are given as profile ids.
 */
@ParametersAreNonnullByDefault
public class TaskModel {

    /**
     * Held rather than copied, so each getter reflects the TaskBO as it is at the time of the
     * call.
     */
    private final TaskBO _task;

    public TaskModel(final TaskBO task) {
        _task = task;
    }

    @Nonnull
    public TaskId getId() {
        return _task.getId();
    }

    @CheckForNull
    public TaskListId getListId() {
        return _task.getListId();
    }

    @CheckForNull
    public TaskId getParentId() {
        return _task.getParentId();
    }

    @Nonnull
    public String getName() {
        return _task.getName();
    }

    @Nonnull
    public TaskStatus getStatus() {
        return _task.getStatus();
    }

    @Nonnull
    public ProfileId getCreatorId() {
        // Converted without a null check, unlike assignee and executor.
        return _task.getCreatorId().asProfileId();
    }

    @CheckForNull
    public ProfileId getAssigneeId() {
        return profileId(_task.getAssigneeId());
    }

    @CheckForNull
    public ProfileId getExecutorId() {
        return profileId(_task.getExecutorId());
    }

    @CheckForNull
    public DateTime getDueDate() {
        return _task.getDueDate();
    }

    public long getPosition() {
        return _task.getPosition();
    }

    @CheckForNull
    private static ProfileId profileId(@Nullable final PersonId personId) {
        // Null-safe conversion shared by the optional person fields.
        return personId != null ? personId.asProfileId() : null;
    }
}
