/*
 * Entry point for publishing all permission data; it currently delegates only to the person-roles
 * publisher, so a full publish means republishing every person's role assignments.
 */
package de.braretix.onx.authorization.business.impl;

import de.braretix.onx.authorization.business.JustPermissionPersonRolesPublisher;
import de.braretix.onx.authorization.business.JustPermissionPublisher;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class JustPermissionPublisherImpl implements JustPermissionPublisher {
   private final JustPermissionPersonRolesPublisher _personRolesPublisher;

   @Autowired
   public JustPermissionPublisherImpl(
         JustPermissionPersonRolesPublisher personRolesPublisher ) {
      _personRolesPublisher = personRolesPublisher;
   }

   @Override
   public void publishAllPermissions() {

      _personRolesPublisher.publishAllPersonRoles();
   }
}
