/*
 * Turns the persons named by tasks into display models keyed by person id. The task overload
 * gathers creator, assignee and executor ids into a set, so a person named several times is looked
 * up once. It then hands the set to the set overload. That overload asks PersonService for all ids
 * in one call and builds a TaskPersonModel from each person's profile id, full name and image.
 */
package de.braretix.connect.api.tasks.impl;

import com.google.common.collect.ImmutableMap;

import de.braretix.connect.api.tasks.FrontendTaskPersonService;
import de.braretix.connect.api.tasks.model.TaskPersonModel;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.tasks.business.model.TaskBO;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Persons that no longer exist are left out of the map.
 */
@Service
@ParametersAreNonnullByDefault
public class FrontendTaskPersonServiceImpl implements FrontendTaskPersonService {

    private final PersonService _personService;

    @Autowired
    public FrontendTaskPersonServiceImpl(final PersonService personService) {
        _personService = personService;
    }

    @Override
    @Nonnull
    public ImmutableMap<PersonId, TaskPersonModel> getPersonsForTasks(final Iterable<TaskBO> tasks) {
        final Set<PersonId> personIds = new HashSet<>();
        for (final TaskBO task : tasks) {
            // The creator is added without a check; assignee and executor are optional and skipped
            // when null.
            personIds.add(task.getCreatorId());
            if (task.getAssigneeId() != null) {
                personIds.add(task.getAssigneeId());
            }
            if (task.getExecutorId() != null) {
                personIds.add(task.getExecutorId());
            }
        }
        // For example, two tasks both created by P, one of them assigned to Q, yield the set {P,
        // Q}.
        return getPersonsForTasks(personIds);
    }

    @Override
    @Nonnull
    public ImmutableMap<PersonId, TaskPersonModel> getPersonsForTasks(final Set<PersonId> personIds) {
        // toImmutableMap throws on duplicate keys, which cannot occur here because the source is
        // the entry set of a map.
        return _personService.getPersonsByIds(personIds).entrySet().stream()
                .collect(ImmutableMap.toImmutableMap(e -> e.getKey(), e -> new TaskPersonModel(
                        e.getKey().asProfileId(), e.getValue().getFullName(), e.getValue().getImage())));
    }
}
