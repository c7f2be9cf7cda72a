/*
 * Reads and writes tasks and task lists through iBATIS statements in the "Task." namespace,
 * passing plain long ids, status names and java.util.Date values as parameters. Query results
 * arrive as maps keyed by column name, which toTask and toTaskList turn into TaskBO and
 * TaskListBO. Every single-field update goes through the private update helper, which adds the
 * task id under "id" to the given name and value pairs. insertTask reads the generated id back
 * from its own parameter map.
 */
package de.braretix.onx.tasks.integration.persistence;

import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedDelete;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedInsert;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedQueryForList;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedQueryForObject;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedUpdate;

import com.google.common.collect.ImmutableList;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.common.shared.model.LongId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.tasks.business.model.TaskBO;
import de.braretix.onx.tasks.business.model.TaskListBO;
import de.braretix.onx.tasks.shared.model.TaskFilterId;
import de.braretix.onx.tasks.shared.model.TaskId;
import de.braretix.onx.tasks.shared.model.TaskListId;
import de.braretix.onx.tasks.shared.model.TaskStatus;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Repository;

/**
 * Tasks and task lists, in the tables task and task_list (map Task.xml).
 */
@Repository
@ParametersAreNonnullByDefault
public class TaskDAO {

    /**
     * Prefixed to each statement name, so "getTask" runs "Task.getTask" of the SQL map.
     */
    private static final String NAMESPACE = "Task.";

    private final SqlMapClient _sqlMapper;

    @Autowired
    public TaskDAO(@Qualifier("sqlMapClient") final SqlMapClient sqlMapper) {
        _sqlMapper = sqlMapper;
    }

    /**
     * A new task is placed after all others: its position is its id.
     */
    @Nonnull
    public TaskId insertTask(@Nullable final TaskListId listId, final String name, final PersonId creatorId,
            @Nullable final PersonId assigneeId) {
        final Map<String, Object> param = new HashMap<>();
        // LongId.value is used for the nullable ids, listId and assigneeId, while creatorId, which
        // may not be null, is unwrapped directly.
        param.put("listId", LongId.value(listId));
        param.put("name", name);
        // A new task always starts with an empty description and status OPEN; no due date or
        // parent is passed.
        param.put("description", "");
        param.put("status", TaskStatus.OPEN.name());
        param.put("creatorId", creatorId.idAsLongValue());
        param.put("assigneeId", LongId.value(assigneeId));
        wrappedInsert(_sqlMapper, NAMESPACE + "insertTask", param);
        // Reads the key that the insert left in the parameter map under "id"; casting to Number
        // accepts either Integer or Long from the driver.
        return new TaskId(((Number) param.get("id")).longValue());
    }

    @CheckForNull
    public TaskBO getTask(final TaskId id) {
        final Map<String, Object> row = wrappedQueryForObject(_sqlMapper, NAMESPACE + "getTask", id.idAsLongValue());
        // A missing row gives null rather than an exception; TaskAuthorizationContextImpl relies
        // on this to grant nothing for unknown tasks.
        return row != null ? toTask(row) : null;
    }

    @Nonnull
    public ImmutableList<TaskBO> getSubtasks(final TaskId id) {
        return toTasks(wrappedQueryForList(_sqlMapper, NAMESPACE + "getSubtasks", id.idAsLongValue()));
    }

    /**
     * Top level tasks of the filter for the person, ordered by position; a null status gives all.
     */
    @Nonnull
    public ImmutableList<TaskBO> getTasks(final TaskFilterId filterId, final PersonId personId,
            @Nullable final TaskStatus status) {
        final Map<String, Object> param = new HashMap<>();
        param.put("kind", filterId.getKind().name());
        param.put("personId", personId.idAsLongValue());
        param.put("listId", LongId.value(filterId.getListId()));
        // A null status is passed as null, which the method comment takes to mean all statuses.
        // The kind goes as its enum name, and listId is set only for LIST filters.
        param.put("status", status != null ? status.name() : null);
        return toTasks(wrappedQueryForList(_sqlMapper, NAMESPACE + "getTasks", param));
    }

    public void deleteTaskAndSubtasks(final TaskId id) {
        wrappedDelete(_sqlMapper, NAMESPACE + "deleteTaskAndSubtasks", id.idAsLongValue());
    }

    public void updateStatus(final TaskId id, final TaskStatus status, final PersonId executorId) {
        // Status and executor are written by one statement, so the executor names whoever made the
        // last status change.
        update("updateStatus", id, "status", status.name(), "executorId", executorId.idAsLongValue());
    }

    public void updateName(final TaskId id, final String name) {
        update("updateName", id, "name", name);
    }

    public void updateDescription(final TaskId id, final String description) {
        update("updateDescription", id, "description", description);
    }

    public void updateAssignee(final TaskId id, @Nullable final PersonId assigneeId) {
        update("updateAssignee", id, "assigneeId", LongId.value(assigneeId));
    }

    public void updateDueDate(final TaskId id, @Nullable final DateTime dueDate) {
        // Joda DateTime is converted to java.util.Date for JDBC, and null is passed through as
        // null.
        update("updateDueDate", id, "dueDate", dueDate != null ? dueDate.toDate() : null);
    }

    public void updatePosition(final TaskId id, final long position) {
        update("updatePosition", id, "position", position);
    }

    @CheckForNull
    public TaskListBO getTaskList(final TaskListId id) {
        final Map<String, Object> row = wrappedQueryForObject(_sqlMapper, NAMESPACE + "getTaskList", id.idAsLongValue());
        return row != null ? toTaskList(row) : null;
    }

    @Nonnull
    public ImmutableList<TaskListBO> getTaskListsOfOwner(final PersonId ownerId) {
        final List<Map<String, Object>> rows = wrappedQueryForList(_sqlMapper, NAMESPACE + "getTaskListsOfOwner",
                ownerId.idAsLongValue());
        return rows.stream().map(TaskDAO::toTaskList).collect(ImmutableList.toImmutableList());
    }

    /**
     * keysAndValues must alternate String names and values. For example, ("status", "DONE",
     * "executorId", 7L) gives a map with id, status and executorId; an odd count or a non-String
     * key breaks the loop.
     */
    private void update(final String statement, final TaskId id, final Object... keysAndValues) {
        final Map<String, Object> param = new HashMap<>();
        param.put("id", id.idAsLongValue());
        for (int i = 0; i < keysAndValues.length; i += 2) {
            param.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        wrappedUpdate(_sqlMapper, NAMESPACE + statement, param);
    }

    private static ImmutableList<TaskBO> toTasks(final List<Map<String, Object>> rows) {
        return rows.stream().map(TaskDAO::toTask).collect(ImmutableList.toImmutableList());
    }

    private static TaskBO toTask(final Map<String, Object> row) {
        // Columns are read by their snake_case names. Nullable ids are tested before longOf, which
        // cannot take a null value, and the stored status name must match a TaskStatus constant,
        // or valueOf throws IllegalArgumentException.
        final Date dueDate = (Date) row.get("due_date");
        return new TaskBO(new TaskId(longOf(row, "id")),
                row.get("list_id") != null ? new TaskListId(longOf(row, "list_id")) : null,
                row.get("parent_id") != null ? new TaskId(longOf(row, "parent_id")) : null,
                (String) row.get("name"),
                (String) row.get("description"),
                TaskStatus.valueOf((String) row.get("status")),
                new PersonId(longOf(row, "creator_id")),
                row.get("assignee_id") != null ? new PersonId(longOf(row, "assignee_id")) : null,
                row.get("executor_id") != null ? new PersonId(longOf(row, "executor_id")) : null,
                dueDate != null ? new DateTime(dueDate) : null,
                longOf(row, "position"));
    }

    private static TaskListBO toTaskList(final Map<String, Object> row) {
        return new TaskListBO(new TaskListId(longOf(row, "id")), new PersonId(longOf(row, "owner_id")),
                (String) row.get("name"));
    }

    private static long longOf(final Map<String, Object> row, final String column) {
        // Going through Number accepts whatever integer type the driver returns for the column; a
        // null value throws NullPointerException.
        return ((Number) row.get(column)).longValue();
    }
}
