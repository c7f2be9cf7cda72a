package de.braretix.onx.person.business;

import de.braretix.onx.common.deletion.model.DeleteActionId;
import de.braretix.onx.common.shared.model.PersonId;

import java.util.Collection;

import javax.annotation.Nonnull;

/**
 * Keeps a copy of deleted persons in the shadow table.
 */
public interface PersonBackupService {

  void archivePerson(@Nonnull PersonId personId, @Nonnull DeleteActionId deleteActionId);

  /**
   * The image file names of the archived persons.
   */
  @Nonnull
  Collection<String> profileImages();
}
