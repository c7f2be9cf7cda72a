/*
 * Exposes the task app's REST endpoints: reading, creating, deleting and editing single tasks,
 * changing status, listing and reordering tasks per filter, and returning client configuration.
 * Every endpoint first checks that the tasks core app is available to the caller. It then hands
 * writes to TaskService and builds responses with FrontendTaskService, so edits of a single task
 * return it as read back after the change. The caller's TaskAuthorizationContext arrives as a
 * hidden handler parameter and is passed into the service calls. Only the assignee change fetches
 * a fresh context, and only the executor-specific status change wraps its work in an explicit
 * transaction.
 */
package de.braretix.connect.api.tasks.controller;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import de.braretix.connect.api.common.exception.IllegalArgumentApiException;
import de.braretix.connect.api.common.exception.NoSuchElementApiException;
import de.braretix.connect.api.tasks.FrontendTaskService;
import de.braretix.connect.api.tasks.model.TaskConfig;
import de.braretix.connect.api.tasks.model.TaskDetailsModel;
import de.braretix.connect.api.tasks.model.TaskFilterResultModel;
import de.braretix.connect.api.tasks.model.TaskModel;
import de.braretix.onx.appswitcher.business.AppConfigService;
import de.braretix.onx.appswitcher.model.UserAppConfig;
import de.braretix.onx.appswitcher.model.UserCoreAppConfig;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.common.service.UrlService;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.common.shared.util.Numbers;
import de.braretix.onx.tasks.authorization.TaskAction;
import de.braretix.onx.tasks.authorization.TaskAuthorizationContext;
import de.braretix.onx.tasks.business.TaskService;
import de.braretix.onx.tasks.shared.model.TaskFilterId;
import de.braretix.onx.tasks.shared.model.TaskId;
import de.braretix.onx.tasks.shared.model.TaskStatus;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.NoSuchElementException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.transaction.TransactionStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@SuppressWarnings("deprecation")
@RestController
@RequestMapping(path = "${api.root}/v1/task_app/tasks")
@ParametersAreNonnullByDefault
@Tag(name = "Tasks")
public class TaskController {

    /**
     * Performs the writes: create, delete, status, name, assignee, description, due date and
     * reorder.
     */
    private final TaskService _service;
    private final AppConfigService _appConfigService;
    private final FrontendTaskService _frontendTaskService;
    private final UrlService _urlService;
    /**
     * Used only in setAssignee, to build a second context after the assignee has changed.
     */
    private final TaskAuthorizationContextProvider _taskAuthorizationContextProvider;
    /**
     * Used only to build the general authorization context for the app availability check.
     */
    private final AuthorizationContextProvider _authorizationContextProvider;
    private final TransactionHelper _transactionHelper;

    @Autowired
    public TaskController(
            TaskService service,
            AppConfigService appConfigService,
            FrontendTaskService frontendTaskService,
            UrlService urlService,
            TaskAuthorizationContextProvider taskAuthorizationContextProvider,
            AuthorizationContextProvider authorizationContextProvider,
            TransactionHelper transactionHelper) {
        _service = service;
        _appConfigService = appConfigService;
        _frontendTaskService = frontendTaskService;
        _urlService = urlService;
        _taskAuthorizationContextProvider = taskAuthorizationContextProvider;
        _authorizationContextProvider = authorizationContextProvider;
        _transactionHelper = transactionHelper;
    }

    /**
     * Guards every endpoint. It builds the general authorization context for the person, fetches
     * the app configurations available under it and requires one that is a core app config for
     * TASKS; other config types and core configs for other apps don't count. Without a match it
     * throws NoSuchElementApiException, so a user without the tasks app gets the same answer as
     * for a missing resource.
     */
    private void checkIfTaskEnabled(PersonId personId) {
        ImmutableList<UserAppConfig> allAvailableApps =
                _appConfigService.getAvailableAppConfigs(_authorizationContextProvider.getAuthorizationContextForUser(personId));
        boolean enabled = allAvailableApps.stream().anyMatch(
                app -> app instanceof UserCoreAppConfig && ((UserCoreAppConfig) app)
                        .getApp() == CoreApp.TASKS);
        if (!enabled) {
            throw new NoSuchElementApiException();
        }
    }

    /**
     * The literal /config mapping is more specific than /{taskId}, so a GET on /config never
     * reaches this method. The edit endpoints also use this method to read the task back, which
     * repeats the availability check.
     */
    @Nonnull
    @RequestMapping(value = "/{taskId}", method = RequestMethod.GET)
    @Operation(description = "Returns the task for the given id")
    public TaskDetailsModel getTaskById(@Parameter(hidden = true) TaskAuthorizationContext authCtx,
            @PathVariable("taskId") final TaskId taskId) {
        checkIfTaskEnabled(authCtx.getPersonId());
        return _frontendTaskService.getTaskDetails(taskId, authCtx);
    }

    /**
     * Returns no body; the service removes the task together with its subtasks.
     */
    @RequestMapping(value = "/{taskId}", method = RequestMethod.DELETE)
    @Operation(description = "Deletes the given task")
    public void deleteTask(@Parameter(hidden = true) TaskAuthorizationContext authCtx,
            @PathVariable("taskId") final TaskId taskId) {
        checkIfTaskEnabled(authCtx.getPersonId());
        _service.deleteTaskAndSubtasks(taskId, authCtx);
    }

    /**
     * The filter supplies the new task's defaults. The body is the raw name and may be absent, in
     * which case null reaches the service unchanged, unlike setName, which turns null into an
     * empty string.
     */
    @Nonnull
    @RequestMapping(value = "/{filterId}", method = RequestMethod.POST)
    @Operation(description = "Creates a new task for the current user with defaults of the given filter.")
    public TaskModel create(@PathVariable final TaskFilterId filterId,
            @Parameter(hidden = true) TaskAuthorizationContext authCtx,
            @RequestBody(required = false) @Nullable final String name)
            throws NoSuchElementException {
        checkIfTaskEnabled(authCtx.getPersonId());
        TaskId id = _service.createTask(filterId, name, authCtx);
        // The new task is read back as a TaskModel, not as the detail model that the edit
        // endpoints return.
        return _frontendTaskService.getTask(id, authCtx);
    }

    /**
     * Sets the task to whatever status the path names and passes the caller's own person id to the
     * service as the executor.
     */
    @Nonnull
    @RequestMapping(value = "/{taskId}/status/{status}", method = RequestMethod.PUT)
    @Operation(description = "Completes the given task, if the current user is allowed to.")
    public TaskModel complete(@Parameter(hidden = true) TaskAuthorizationContext authCtx,
            @PathVariable("taskId") final TaskId taskId,
            @PathVariable final TaskStatus status) {
        checkIfTaskEnabled(authCtx.getPersonId());
        _service.setStatus(taskId, status, authCtx.getPersonId(), authCtx);
        return _frontendTaskService.getTask(taskId, authCtx);
    }

    /**
     * Works like complete, but the executor comes from the path: the profile id is converted to a
     * person id and passed in place of the caller. The caller's context is still the one handed to
     * the service.
     */
    @Nonnull
    @RequestMapping(value = "/{taskId}/status/{executorId}/{status}", method = RequestMethod.PUT)
    @Operation(description = "Completes the given task as the given executor")
    public TaskModel completeAsUser(@Parameter(hidden = true) TaskAuthorizationContext authCtx,
            @PathVariable TaskId taskId,
            @PathVariable ProfileId executorId,
            @PathVariable TaskStatus status) {
        checkIfTaskEnabled(authCtx.getPersonId());
        // The status change and the read-back run in one transaction callback, whose return value
        // becomes the response.
        return _transactionHelper.doInTransaction((TransactionStatus txStatus) -> {
            _service.setStatus(taskId, status, executorId.asPersonId(), authCtx);
            return _frontendTaskService.getTask(taskId, authCtx);
        });
    }

    @Nonnull
    @RequestMapping(value = "/{taskId}/name", method = RequestMethod.POST)
    @Operation(description = "Sets the name of the task")
    public TaskDetailsModel setName(@Parameter(hidden = true) TaskAuthorizationContext authCtx,
            @PathVariable("taskId") final TaskId taskId,
            @RequestBody(required = false) @Nullable final String name) {
        checkIfTaskEnabled(authCtx.getPersonId());
        // A null body becomes an empty string and surrounding whitespace is dropped, so "  Call
        // back  " is stored as "Call back" and a missing body as "".
        _service.setName(taskId, Strings.nullToEmpty(name).trim(), authCtx);
        // Reads the task back through getTaskById, which runs the availability check a second
        // time.
        return getTaskById(authCtx, taskId);
    }

    @Nonnull
    @RequestMapping(value = "/{taskId}/assignee", method = RequestMethod.POST)
    @Operation(description = "Sets the assignee of the task. Returns HttpStatus 205 if the task is not readable anymore after a successful update.")
    public ResponseEntity<TaskDetailsModel> setAssignee(@Parameter(hidden = true) TaskAuthorizationContext authCtx,
            @PathVariable("taskId") final TaskId taskId,
            @RequestBody(required = false) @Nullable final String assigneeId) {
        checkIfTaskEnabled(authCtx.getPersonId());
        PersonId assigneePersonId = PersonId.parse(assigneeId);

        // A null parse result is accepted only when the body is blank or is the literal text null;
        // in both cases null is passed to the service. Any other text that doesn't parse is
        // rejected with IllegalArgumentApiException before anything is written.
        if (assigneePersonId == null && !StringUtils.isBlank(assigneeId) && !"null".equals(assigneeId)) {
            throw new IllegalArgumentApiException("assigneeId '" + assigneeId + "' does not seem to be a PersonId");
        }

        _service.setAssignee(taskId, assigneePersonId, authCtx);
        // Builds a fresh context after the write instead of reusing authCtx, so the read check
        // below is made after the change of assignee.
        TaskAuthorizationContext newAuthContext = _taskAuthorizationContextProvider.getContextForCurrentUser();
        if (!newAuthContext.may(taskId, TaskAction.TASK_READ)) {
            // If the caller can no longer read the task, the answer is 205 Reset Content with no
            // body, and the update that already succeeded stands.
            return ResponseEntity.status(HttpStatus.RESET_CONTENT)
                    .body(null);
        }
        return ResponseEntity.ok(getTaskById(newAuthContext, taskId));
    }

    @Nonnull
    @RequestMapping(value = "/{taskId}/description", method = RequestMethod.POST)
    @Operation(description = "Sets the description of the task")
    public TaskDetailsModel setDescription(@Parameter(hidden = true) TaskAuthorizationContext authCtx,
            @PathVariable("taskId") final TaskId taskId,
            @RequestBody(required = false) @Nullable final String description) {
        checkIfTaskEnabled(authCtx.getPersonId());
        // Same normalization as setName: null becomes an empty string and the text is trimmed.
        _service.setDescription(taskId, Strings.nullToEmpty(description).trim(), authCtx);
        return getTaskById(authCtx, taskId);
    }

    @Nonnull
    @RequestMapping(value = "/{taskId}/duedate", method = RequestMethod.POST)
    @Operation(description = "Sets or removes the due date of the task")
    public TaskDetailsModel setDueDate(@Parameter(hidden = true) TaskAuthorizationContext authCtx,
            @PathVariable("taskId") final TaskId taskId,
            @RequestBody(required = false) @Nullable @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) DateTime dueDate) {
        checkIfTaskEnabled(authCtx.getPersonId());
        // The body is bound as an ISO date-time. An absent body passes null, which the operation
        // description documents as removing the due date.
        _service.setDueDate(taskId, dueDate, authCtx);
        return getTaskById(authCtx, taskId);
    }

    @Nonnull
    @RequestMapping(value = "/filter/{filterId}", method = RequestMethod.GET)
    @Operation(description = "Returns the list of tasks for the current user for the given filter.")
    public TaskFilterResultModel getTaskList(@Parameter(hidden = true) TaskAuthorizationContext authCtx,
            @PathVariable final TaskFilterId filterId,
            @RequestParam(value = "statusFilter", required = false, defaultValue = "OPEN") String statusFilter,
            @Nullable @RequestParam(value = "offset", required = false) final Integer offset,
            @Nullable @RequestParam(value = "limit", required = false) final Integer limit) {
        checkIfTaskEnabled(authCtx.getPersonId());
        // Absent offset and limit become 0 and Integer.MAX_VALUE, so offset=20 with no limit skips
        // the first 20 tasks and asks for all the rest.
        return _frontendTaskService.getTaskList(filterId,
                TaskStatus.valueOf(statusFilter),
                Numbers.intValue(offset, 0),
                Numbers.intValue(limit, Integer.MAX_VALUE),
                authCtx);
    }

    /**
     * Both task ids are query parameters, and the service does the actual move within the filter;
     * the response has no body.
     */
    @Operation(description = "Reorders the tasks within the given filterId "
            + "by setting the task identified by taskId to the position of targetTaskId.")
    @RequestMapping(value = "/filter/{filterId}/reorder", method = RequestMethod.PUT)
    public void reorderTasks(@Parameter(hidden = true) TaskAuthorizationContext authCtx,
            @PathVariable final TaskFilterId filterId,
            @RequestParam final TaskId taskId,
            @RequestParam final TaskId targetTaskId) {
        checkIfTaskEnabled(authCtx.getPersonId());
        _service.reorderTasks(filterId, taskId, targetTaskId, authCtx);
    }

    /**
     * Returns the user image URL pattern, requested with a null argument, together with the
     * caller's own person id converted to a profile id.
     */
    @Nonnull
    @RequestMapping(value = "/config", method = RequestMethod.GET)
    @Operation(description = "Returns server configuration")
    public TaskConfig config(@Parameter(hidden = true) TaskAuthorizationContext authCtx) {
        checkIfTaskEnabled(authCtx.getPersonId());
        return new TaskConfig(_urlService.getUserImageUrlPattern(null),
                authCtx.getPersonId().asProfileId());
    }
}
