/*
 * Reacts to a cascade delete by taking only the profile ids among the deleted parent ids and
 * removing, for each, the profile components of the matching person through the deletion DAO. Ids
 * of any other type are ignored, and the deletion context is not used.
 */
package de.braretix.onx.person.business.impl;

import com.google.common.collect.Iterables;

import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.person.business.ProfileComponentsDeletionHandler;
import de.braretix.onx.person.integration.persistence.ibatis.PersonDataDeleteDAO;

import java.util.Set;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ProfileComponentsDeletionHandlerImpl implements ProfileComponentsDeletionHandler {

  @Autowired
  private PersonDataDeleteDAO _personDeleteDAO;

  @Override
  public void handleCascadeDelete(Set<? extends ItemId> parentIds, DeletionContext deletionContext) {
    // Keeps only elements that are ProfileId instances; a set with none of them leads to no DAO
    // calls.
    handleProfileDelete(Iterables.filter(parentIds, ProfileId.class));
  }

  private void handleProfileDelete(@Nonnull final Iterable<ProfileId> profileIds) {
    for (ProfileId profileId : profileIds) {
      // Profile components are stored per person, so each profile id is converted to a person id
      // first.
      PersonId personId = profileId.asPersonId();
      _personDeleteDAO.deleteProfileComponents(personId);
    }
  }

}
