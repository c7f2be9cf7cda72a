/*
 * Short form of a task list with only its id and name, as returned for the overview of a person's
 * own lists.
 */
package de.braretix.connect.api.tasks.model;

import de.braretix.onx.tasks.business.model.TaskListBO;
import de.braretix.onx.tasks.shared.model.TaskListId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class TaskListTeaserModel {

    private final TaskListId _id;
    private final String _name;

    /**
     * Both values are copied, so the model keeps no reference to the TaskListBO.
     */
    public TaskListTeaserModel(final TaskListBO list) {
        _id = list.getId();
        _name = list.getName();
    }

    @Nonnull
    public TaskListId getId() {
        return _id;
    }

    @Nonnull
    public String getName() {
        return _name;
    }
}
