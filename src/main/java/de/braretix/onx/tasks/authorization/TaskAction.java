/*
 * Names the three actions a task can be checked for, using each constant's own name as its action
 * name.
 */
package de.braretix.onx.tasks.authorization;

import de.braretix.onx.common.shared.model.action.Action;

import javax.annotation.Nonnull;

public enum TaskAction implements Action {
    TASK_READ, TASK_EDIT, TASK_DELETE;

    @Override
    @Nonnull
    public String getName() {
        return name();
    }
}
