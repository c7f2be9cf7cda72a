package de.braretix.onx.tasks.authorization;

import com.ellebex.toro.common.shared.model.PermissionDeniedException;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.tasks.shared.model.TaskId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Task rights of one logged in person. The rights on a task are read once per context and kept, so
 * after a change that moves a task's rights a fresh context must be taken.
 */
@ParametersAreNonnullByDefault
public interface TaskAuthorizationContext {

    @Nonnull
    PersonId getPersonId();

    /**
     * False for an unknown task.
     */
    boolean may(TaskId taskId, TaskAction action);

    void check(TaskId taskId, TaskAction action) throws PermissionDeniedException;
}
