package de.braretix.onx.person.business;

import de.braretix.onx.person.model.DBPerson;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A change to a person, run by PersonService.savePerson: it gets the stored person (null for a
 * new one) and returns the person to save.
 */
public interface PersonCommand {

  @Nonnull
  DBPerson execute(@Nullable DBPerson person);

  void accept(@Nonnull PersonCommandVisitor visitor);
}
