/*
 * Sends each person's role assignments to the permission service as role replacements through a
 * producer. A full republish goes over every person–role pair the DAO provides. Role-change events
 * send incremental additions and deletions. The class also runs as a version-update process, once
 * on the primary, that performs the full republish.
 */
package de.braretix.onx.authorization.business.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import de.braretix.onx.authorization.business.JustPermissionPersonRolesPublisher;
import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.authorization.business.ProfileRole;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.events.PersonRolesChangedEvent;
import de.braretix.onx.person.integration.persistence.PersonDAO;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;
import de.braretix.permission.client.kafka.SingleRoleAssignmentProducer;
import de.braretix.permission.client.model.Role;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class JustPermissionPersonRolesPublisherImpl implements JustPermissionPersonRolesPublisher, ServerEventHandler, JucoServerVersionUpdateProcessor {

   private final PersonDAO _personDAO;

   private final SingleRoleAssignmentProducer _singleRoleAssignmentProducer;

   @Autowired
   public JustPermissionPersonRolesPublisherImpl( PersonDAO personDAO, SingleRoleAssignmentProducer singleRoleAssignmentKafkaProducer ) {
      _personDAO = personDAO;
      _singleRoleAssignmentProducer = singleRoleAssignmentKafkaProducer;
   }

   @Override
   public void publishAllPersonRoles() {

      // Passes Role::isStaticRole and a task that adds one replacement per person–role pair from
      // the DAO to the producer's republish call.
      _singleRoleAssignmentProducer.republish(
            Role::isStaticRole,
            () -> {
               _personDAO.forAllPersonRoles( ( person, role ) ->
                     _singleRoleAssignmentProducer.addRoleReplacement( role.asPermissionRole(), new ProfileRole( person ).asPermissionRole() )
               );
            }
      );
   }

   /**
    * Guava EventBus may deliver these events on several threads at once.
    */
   @AllowConcurrentEvents
   @Subscribe
   public void onPersonRolesChangedEvent( PersonRolesChangedEvent event ) {

      ImmutableSet<PersonRole> newRoles = event.getNewRoles();
      // Roles in the new set are added, even if they were already present, and roles only in the
      // old set are deleted. For example, old {A, B} and new {B, C} add B and C and delete A.
      for ( PersonRole role : Sets.union( newRoles, event.getOldRoles() ) ) {
         if ( newRoles.contains( role ) ) {
            _singleRoleAssignmentProducer.addRoleReplacement( role.asPermissionRole(), new ProfileRole( event.getPersonId() ).asPermissionRole() );
         } else {
            _singleRoleAssignmentProducer.deleteRoleReplacement( role.asPermissionRole(), new ProfileRole( event.getPersonId() ).asPermissionRole() );
         }
      }
   }

   @Override
   public JucoVersionUpdateProcess getProcessType() {
      return JucoVersionUpdateProcess.PUBLISH_PERSON_ROLES_TO_PERMISSION;
   }

   @Override
   public UpdateBehaviour getUpdateBehaviour() {
      // Runs the process once, on the primary, for the given version.
      return UpdateBehaviour.onceOnPrimaryForVersion( this, "11.0.0" );
   }

   @Override
   public int getProcessorVersion() {
      return 2;
   }

   @Override
   public void process() {
      // The update process is the same full republish as publishAllPersonRoles.
      publishAllPersonRoles();
   }
}
