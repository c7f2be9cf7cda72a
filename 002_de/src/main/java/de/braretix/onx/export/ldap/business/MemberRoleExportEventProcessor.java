/*
 * Turns a member-roles change event into one published message per role that was added or removed
 * for a person on an entity. The handler reads the event's old and new role sets and diffs them in
 * both directions; roles present in both sets produce no message.
 */
package de.braretix.onx.export.ldap.business;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.events.EntityMemberRolesChangedEvent;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.export.ldap.model.MemberRoleUpdateAction;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Listens on {@link EntityMemberRolesChangedEvent} and forwards processing of changes to the message producer
 */
@ParametersAreNonnullByDefault
public class MemberRoleExportEventProcessor implements ServerEventHandler {

    final MemberRoleExportUpdateProducer _producer;

    public MemberRoleExportEventProcessor(MemberRoleExportUpdateProducer producer) {
        _producer = producer;
    }

    /**
     * AllowConcurrentEvents lets the Guava event bus call this from several threads at once; the
     * handler keeps no state of its own beyond the producer reference.
     */
    @Subscribe
    @AllowConcurrentEvents
    public void onEntityMemberRolesChanged(EntityMemberRolesChangedEvent e) {
        final EntityId entityId = e.getEntityId();
        final PersonId personId = e.getPersonId();
        final ImmutableSet<EntityMemberRole> newRoles = e.getNewRoles();
        final ImmutableSet<EntityMemberRole> oldRoles = e.getOldRoles();

        publishDifferences(personId, entityId, newRoles, oldRoles);
    }

    private void publishDifferences(
            PersonId personId,
            EntityId entityId,
            ImmutableSet<EntityMemberRole> newMemberRoles,
            ImmutableSet<EntityMemberRole> oldMemberRoles) {

        // Example: old {A, B} and new {B, C} give added {C}, published as ADD, and removed {A},
        // published as REMOVE; B is unchanged and publishes nothing. The inputs are immutable, so
        // these views stay fixed while iterated.
        Sets.SetView<EntityMemberRole> addedRoles = Sets.difference(newMemberRoles, oldMemberRoles);
        Sets.SetView<EntityMemberRole> removedRoles = Sets.difference(oldMemberRoles, newMemberRoles);

        // All ADD messages are published before any REMOVE message.
        addedRoles.forEach(role -> _producer.publish(personId, entityId, role, MemberRoleUpdateAction.ADD));
        removedRoles.forEach(role -> _producer.publish(personId, entityId, role, MemberRoleUpdateAction.REMOVE));
    }

}
