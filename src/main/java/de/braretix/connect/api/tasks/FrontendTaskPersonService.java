/*
 * Declares batch lookups of task-related persons, returned as an immutable map keyed by person id
 * and built either from a group of tasks or from person ids already collected; arguments and
 * results are declared non-null.
 */
package de.braretix.connect.api.tasks;

import com.google.common.collect.ImmutableMap;

import de.braretix.connect.api.tasks.model.TaskPersonModel;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.tasks.business.model.TaskBO;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface FrontendTaskPersonService {

    @Nonnull
    ImmutableMap<PersonId, TaskPersonModel> getPersonsForTasks(Iterable<TaskBO> tasks);

    @Nonnull
    ImmutableMap<PersonId, TaskPersonModel> getPersonsForTasks(Set<PersonId> personIds);
}
