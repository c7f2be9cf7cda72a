/*
 * Works out which roles a person has and which of them a given caller may see or change, on top of
 * PersonReadWriteDataService. Role definitions and the list of hidden roles are read from the
 * config file on each call. A role is hidden from a caller unless that caller may perform
 * SEE_HIDDEN_ROLES. The authorized savePersonRoles checks that the caller may modify each visible
 * role that changes and keeps the roles hidden from that caller unchanged. It then hands the work
 * to the low-level save, which writes only when the role set really differs and reports the change
 * as events.
 */
package de.braretix.onx.person.business.impl;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.collect.Streams;

import de.braretix.onx.authorization.business.AuthorityUtil;
import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.authorization.business.StaticRoles;
import de.braretix.onx.common.business.configfile.ConfFile;
import de.braretix.onx.common.business.configfile.ConfigFileService;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.util.ImmediatelyFiringServerEventCollector;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.common.shared.model.action.DynamicAction;
import de.braretix.onx.common.shared.model.action.DynamicActionCreator;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.events.PersonRolesChangedEvent;
import de.braretix.onx.events.ProfileVisibilitiesChangedEvent;
import de.braretix.onx.person.business.PersonReadWriteDataService;
import de.braretix.onx.person.business.PersonRoleService;

import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PersonRoleServiceImpl implements PersonRoleService {

    private final ConfigFileService _configFileService;
    private final JCEventBus _eventBus;
    private final PersonReadWriteDataService _personReadWriteDataService;

    @Autowired
    @ParametersAreNonnullByDefault
    public PersonRoleServiceImpl(
            final ConfigFileService configFileService,
            final JCEventBus eventBus,
            final PersonReadWriteDataService personReadWriteDataService) {
        _configFileService = configFileService;
        _eventBus = eventBus;
        _personReadWriteDataService = personReadWriteDataService;
    }

    @Override
    public ImmutableMap<String, Role> getAllPersonAndStaticRoles() {
        // Static roles are added first, then config roles by name. A name repeated among the
        // config roles fails in uniqueIndex, and a config role that shares a static role's name
        // fails when build() meets the duplicate key.
        return ImmutableMap.<String, Role>builder()
                .putAll(StaticRoles.NAME_MAP)
                .putAll(Maps.uniqueIndex(_configFileService.getConfigFile().getAllPersonRoles(), Role.TO_NAME))
                .build();
    }

    @Override
    public ImmutableList<String> getVisibleRoleNames() {
        // Names of all roles that the config does not mark as hidden; the caller's rights are not
        // consulted.
        return AuthorityUtil.names(getAllNonHiddenPersonRoles()).asList();
    }

    @Override
    public Set<PersonRole> getAllNonHiddenPersonRoles() {
        final ConfFile configFile = _configFileService.getConfigFile();
        // Sets.difference is a view over the two sets of the config file read now, not a copy.
        return Sets.difference(configFile.getAllPersonRoles(), configFile.getHiddenPersonRoles());
    }

    @Override
    public ImmutableSetMultimap<Boolean, PersonRole> filterVisibleRoles(
            final Iterable<PersonRole> roles,
            final AuthorizationCheckContext authCtx) {
        final Predicate<PersonRole> p;
        // With SEE_HIDDEN_ROLES every role counts as visible; otherwise a role is visible only if
        // the config does not list it as hidden.
        if (authCtx.may(StaticAction.SEE_HIDDEN_ROLES)) {
            p = r -> true;
        } else {
            final ImmutableSet<PersonRole> hiddenRoles = _configFileService.getConfigFile().getHiddenPersonRoles();
            final Predicate<PersonRole> in = hiddenRoles::contains;
            p = in.negate();
        }

        // Groups the roles by the predicate: TRUE holds the visible roles and FALSE the hidden
        // ones, and get on an absent key gives an empty set. For example, with hidden {H}, roles
        // {A, H} and no right to see hidden roles, the result is TRUE {A} and FALSE {H}.
        return Streams.stream(roles)
                .collect(ImmutableSetMultimap.toImmutableSetMultimap(p::test, Function.identity()));
    }

    @Override
    public ImmutableSetMultimap<PersonId, PersonRole> getPersonRoles(final Set<PersonId> personIds) {
        return _personReadWriteDataService.getPersonRoles(personIds);
    }

    @Override
    public ImmutableSetMultimap<PersonId, PersonRole> getVisibleRolesFor(
            final Set<PersonId> personIds,
            final AuthorizationCheckContext authorizationContext) {
        final ImmutableSetMultimap<PersonId, PersonRole> unfilteredResult = getPersonRoles(personIds);
        // The right to see hidden roles is checked per person, against each person's profile id,
        // rather than once for the caller.
        final ImmutableSet<ProfileId> seeHiddenRoles = authorizationContext.filterAllowedIds(
                Iterables.transform(unfilteredResult.keySet(), PersonId::asProfileId),
                StaticAction.SEE_HIDDEN_ROLES);
        final ImmutableSet<PersonRole> hiddenRoles = _configFileService.getConfigFile().getHiddenPersonRoles();
        // An entry stays if its person is in seeHiddenRoles or its role is not hidden; a person
        // left with no entries drops out of the result's keys.
        return unfilteredResult
                .entries()
                .stream()
                .filter(e -> seeHiddenRoles.contains(e.getKey().asProfileId()) || !hiddenRoles.contains(e.getValue()))
                .collect(ImmutableSetMultimap.toImmutableSetMultimap(Map.Entry::getKey, Map.Entry::getValue));
    }

    @Override
    public void addPersonRoles(
            final PersonId personToChange,
            final Set<PersonRole> newRoles,
            final AuthorizationCheckContext authCtx) {
        // Only the old roles visible to the caller are merged here; the savePersonRoles below adds
        // back the hidden ones, so the stored set is the new roles plus all old ones.
        final ImmutableSet<PersonRole> oldRoles = getPersonRoles(personToChange);
        savePersonRoles(personToChange, Sets.union(newRoles, filterVisibleRoles(oldRoles, authCtx).get(Boolean.TRUE)), authCtx);
    }

    @Override
    public void savePersonRoles(
            final PersonId personIdToChange,
            final Set<PersonRole> newRoles,
            final AuthorizationCheckContext authCtx) {
        final ImmutableSetMultimap<Boolean, PersonRole> oldRoles = filterVisibleRoles(getPersonRoles(personIdToChange), authCtx);

        // Roles the caller adds or removes: for old visible {A, B} and new {B, C}, the changed set
        // is {A, C}, and the caller needs the modify-roles action for A and for C.
        final Sets.SetView<PersonRole> changedRoles = Sets.symmetricDifference(oldRoles.get(Boolean.TRUE), newRoles);
        final ImmutableSet<DynamicAction> modifyActions = FluentIterable
                .from(changedRoles)
                .transform(PersonRole::getName)
                .transform(DynamicActionCreator.PROFILE_MODIFY_ROLES.createFunction())
                .toSet();
        // The check runs before anything is written.
        authCtx.check(ProfileId.valueOf(personIdToChange), modifyActions);

        // Old roles hidden from the caller are always kept, since that caller could neither see
        // nor remove them.
        final Set<PersonRole> allNewRoles = Sets.union(newRoles, oldRoles.get(Boolean.FALSE));

        savePersonRoles(
                personIdToChange,
                allNewRoles,
                true,
                new ImmediatelyFiringServerEventCollector(_eventBus));
    }

    @Override
    public void savePersonRoles(
            final PersonId personToChangeRolesFor,
            final Set<PersonRole> roleNames,
            final boolean override,
            final ServerEventCollector serverEventCollector) {
        // The current roles are copied before the write, for the comparison and for the event's
        // before state.
        final ImmutableSet<PersonRole> currentRoles = ImmutableSet.copyOf(getPersonRoles(personToChangeRolesFor));
        final FluentIterable<PersonRole> newRolesBuilder = FluentIterable.from(roleNames);
        // The set expected after the save: the given roles alone when override is set, otherwise
        // the given roles plus the current ones.
        final ImmutableSet<PersonRole> newRoles = override ? newRolesBuilder.toSet() : newRolesBuilder.append(currentRoles).toSet();
        // No write and no events happen when nothing would change, for example when adding a role
        // the person already has.
        if (currentRoles.equals(newRoles)) {
            return;
        }
        // roleNames, not newRoles, is passed down together with override, so the data service
        // itself chooses between replacing and adding.
        _personReadWriteDataService.savePersonRoles(personToChangeRolesFor, roleNames, override);
        // Events go to the collector; the authorized overload passes an
        // ImmediatelyFiringServerEventCollector built on the event bus.
        serverEventCollector.add(new ProfileVisibilitiesChangedEvent(personToChangeRolesFor.asProfileId()));
        serverEventCollector.add(new PersonRolesChangedEvent(personToChangeRolesFor, currentRoles, newRoles));
    }

}
