/*
 * Insert and update commands each call their own visit overload here.
 */
package de.braretix.onx.person.business;

import javax.annotation.Nonnull;

public interface PersonCommandVisitor {

  void visit(@Nonnull PersonUpdateCommand update);

  void visit(@Nonnull PersonInsertCommand insert);
}
