/*
 * Handles cascade deletes. It picks the ProfileId entries out of the deleted parent ids, turns
 * each into its PersonId, and passes the whole set to PersonSettingService in one call.
 */
package de.braretix.onx.person.business.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.person.business.PersonDataDeletionHandler;
import de.braretix.onx.person.business.PersonSettingService;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Deletes the settings stored for the persons whose profiles are deleted.
 */
@Service
public class PersonDataDeletionHandlerImpl implements PersonDataDeletionHandler {

  @Autowired
  private PersonSettingService _personSettingService;

  @Override
  public void handleCascadeDelete(final Set<? extends ItemId> parentIds, final DeletionContext deletionContext) {
    // The class filter drops parent ids of any other ItemId kind, and copyOf removes duplicates.
    // For example, {ProfileId p1, p1 again, a non-profile ItemId} yields the one-element set {p1
    // as PersonId}.
    final ImmutableSet<PersonId> personIds = ImmutableSet.copyOf(
        Iterables.transform(Iterables.filter(parentIds, ProfileId.class), ProfileId::asPersonId));
    // The service is not called when no ProfileId was among the parents, and that includes an
    // empty parent set.
    if (!personIds.isEmpty()) {
      _personSettingService.deleteDependentSettings(personIds);
    }
  }
}
