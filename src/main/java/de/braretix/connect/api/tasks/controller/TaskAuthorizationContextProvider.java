package de.braretix.connect.api.tasks.controller;

import de.braretix.onx.tasks.authorization.TaskAuthorizationContext;

import javax.annotation.Nonnull;

/**
 * Supplies the current user's task authorization context; the controller rebuilds one through it
 * after an assignee change.
 */
public interface TaskAuthorizationContextProvider {

    @Nonnull
    TaskAuthorizationContext getContextForCurrentUser();
}
