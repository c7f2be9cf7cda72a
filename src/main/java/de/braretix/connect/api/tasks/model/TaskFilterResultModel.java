/*
 * Holds one page of task models, the count of all matching tasks for paging, and the persons those
 * page tasks name, keyed by person id.
 */
package de.braretix.connect.api.tasks.model;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * One page of the tasks of a filter; total counts all tasks of the filter and status.
 */
@ParametersAreNonnullByDefault
public class TaskFilterResultModel {

    private final ImmutableList<TaskModel> _tasks;
    /**
     * Counts the whole result, so it can exceed the size of the page; for example, a page of 10
     * out of 25 tasks has total 25.
     */
    private final int _total;
    /**
     * Covers only persons named by the tasks on this page.
     */
    private final ImmutableMap<PersonId, TaskPersonModel> _persons;

    public TaskFilterResultModel(final ImmutableList<TaskModel> tasks, final int total,
            final ImmutableMap<PersonId, TaskPersonModel> persons) {
        _tasks = tasks;
        _total = total;
        _persons = persons;
    }

    @Nonnull
    public ImmutableList<TaskModel> getTasks() {
        return _tasks;
    }

    public int getTotal() {
        return _total;
    }

    @Nonnull
    public ImmutableMap<PersonId, TaskPersonModel> getPersons() {
        return _persons;
    }
}
